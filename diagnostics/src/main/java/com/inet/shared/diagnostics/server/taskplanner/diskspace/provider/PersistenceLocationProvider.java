/*
 * Reports the storage folder of a file-based persistence for the disk-space checks, converted from
 * a Path to a File.
 */
package com.inet.shared.diagnostics.server.taskplanner.diskspace.provider;

import com.inet.persistence.Persistence;
import com.inet.persistence.file.FilePersistence;
import com.inet.shared.diagnostics.shared.DiskSpaceLocationProvider;

import java.io.File;

import javax.annotation.Nonnull;

public class PersistenceLocationProvider implements DiskSpaceLocationProvider
{

  /**
   * {@inheritDoc}
   */
  @Override
  public @Nonnull String getExtensionName()
  {
    return "diskspace.persistence";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public File getLocation()
  {
    Persistence persistence = Persistence.getInstance();
    if( persistence instanceof FilePersistence )
    {
      return ( (FilePersistence)persistence ).getPersistenceFolder().toFile();
    }
    // Any persistence that is not a FilePersistence has no folder to report, so null is returned.
    return null;
  }
}
