/*
 * Reports the process's current working directory for the disk-space checks, found by resolving
 * the empty path to an absolute, normalized path.
 */
package com.inet.shared.diagnostics.server.taskplanner.diskspace.provider;

import com.inet.shared.diagnostics.shared.DiskSpaceLocationProvider;

import java.io.File;
import java.nio.file.Paths;

import javax.annotation.Nonnull;

public class WorkingDirectoryLocationProvider implements DiskSpaceLocationProvider
{

  /**
   * {@inheritDoc}
   */
  @Override
  public @Nonnull String getExtensionName()
  {
    return "diskspace.workingdirectory";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public File getLocation()
  {
    try
    {
      return Paths.get( "" ).toAbsolutePath().normalize().toFile();
    }
    catch( Throwable t )
    {
      // Any failure while resolving the path yields null instead of propagating to the caller.
      return null;
    }
  }
}
