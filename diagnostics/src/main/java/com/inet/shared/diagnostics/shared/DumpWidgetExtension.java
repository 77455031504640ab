package com.inet.shared.diagnostics.shared;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Generates a dump of the input data.
 */
public interface DumpWidgetExtension
{
  /**
   * Returns the key of this widget
   * 
   * @return the key
   */
  public abstract String getKey();

  /**
   * Returns the displayed title in the frontend
   * 
   * @return the title
   */
  public abstract String getTitle();

  /**
   * Returns the displayed description for the user
   * 
   * @return the description
   */
  public abstract String getDescription();

  /**
   * Return the displayed button label
   * 
   * @return the button label
   */
  public abstract String getButtonLabel();

  /**
   * Generates the dump zip in the systemtasks
   * 
   * @throws IOException if something went wrong writing the streams
   */
  public abstract void generateDump() throws IOException;

  /**
   * Returns the dump as binary content for the download
   * 
   * @param response the response to write the dump to
   * @throws IOException if something went wrong writing the streams
   */
  public abstract void includeDump( HttpServletResponse response ) throws IOException;
}
