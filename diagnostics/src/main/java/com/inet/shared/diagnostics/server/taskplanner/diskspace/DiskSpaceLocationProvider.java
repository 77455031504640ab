package com.inet.shared.diagnostics.server.taskplanner.diskspace;

import com.inet.annotations.InternalApi;
import com.inet.shared.diagnostics.DiagnosticsPlugin;

import java.io.File;

/**
 * Named extension to provide a path for checking the free device space
 */
@InternalApi
public interface DiskSpaceLocationProvider extends com.inet.shared.diagnostics.shared.DiskSpaceLocationProvider
{

  /**
   * The path to check
   *
   * @return dir or file
   */
  File getLocation();

  /**
   * Display name for UI
   *
   * @return name
   */
  default String displayName()
  {
    // The key is built from the extension name, so each provider needs a matching
    // "taskplanner.freediskspace.type.<name>" message entry.
    return DiagnosticsPlugin.MSG.getMsg("taskplanner.freediskspace.type." + getExtensionName());
  }

  /**
   * Find the device where {@link #getLocation()} is located
   *
   * @return found device
   */
  default DiskSpace getDiskSpace()
  {
    return DiskSpace.forLocationProvider( this );
  }

  /**
   * Reset cached data and force a reload
   */
  static void resetLocations()
  {
    // This is static, so the reset applies to all providers at once rather than to one instance.
    DiskSpaceProviders.reset();
  }

}
