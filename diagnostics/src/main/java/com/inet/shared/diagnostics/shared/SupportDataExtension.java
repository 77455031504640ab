package com.inet.shared.diagnostics.shared;

import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Generates support files for the support data download.
 */
public interface SupportDataExtension
{
  /**
   * Returns the key of this extension.
   * 
   * @return the key
   */
  public abstract String getKey();

  /**
   * Returns the title for the frontend.
   * 
   * @return the title
   */
  public abstract String getTitle();

  /**
   * Returns the description for the user.
   * 
   * @return the description
   */
  public abstract String getDescription();

  /**
   * Returns the information if this option will be per default set or not.
   * 
   * @return True if this option will be per default selected, false if not
   */
  public abstract boolean getDefaultSelected();

  /**
   * Returns the filename when this extension have generated a dump. Please don't use any / or \ in this filename.
   * 
   * @return the filename
   */
  public abstract String getFilename();

  /**
   * Generates the dump zip in the systemtasks.
   * 
   * @param out the ZipOutputStream to write the generated data
   * @param appServer The properties of the current AppServer if available.
   * @throws IOException if something went wrong writing the streams
   */
  public abstract void generateSupportData( @Nonnull ZipOutputStream out, @Nullable Map<String, Object> appServer )
    throws IOException;
}
