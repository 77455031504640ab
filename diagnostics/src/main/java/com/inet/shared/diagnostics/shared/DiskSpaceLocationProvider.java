package com.inet.shared.diagnostics.shared;

import com.inet.annotations.InternalApi;
import com.inet.plugin.NamedExtension;
import com.inet.shared.diagnostics.DiagnosticsPlugin;
import com.inet.shared.diagnostics.server.taskplanner.diskspace.DiskSpace;
import com.inet.shared.diagnostics.server.taskplanner.diskspace.DiskSpaceProviders;

import java.io.File;

/**
 * Provider for locations which should be checked for free disk space.<br>
 * Implement it on the server-side and register it as extension in your plugin.
 */
@InternalApi
public interface DiskSpaceLocationProvider extends NamedExtension
{
  /**
   * @return Location of the disk. Usually it is a folder or a disk with it's path.
   */
  File getLocation();

  /**
   * @return the localized display name of this location type
   */
  default String displayName()
  {
    // The message key is built from the extension name, e.g. "diskspace.cache" becomes
    // "taskplanner.freediskspace.type.diskspace.cache". Every provider needs a matching message
    // entry.
    return DiagnosticsPlugin.MSG.getMsg( "taskplanner.freediskspace.type." + getExtensionName() );
  }

  /**
   * @return the disk space of the {@link #getLocation() location}
   */
  default DiskSpace getDiskSpace()
  {
    return DiskSpace.forLocationProvider( this );
  }

  /**
   * Resets the location caches.<br>
   * Call this method prior to adding new providers later.
   */
  public static void resetLocations()
  {
    // Drops the cached locations so providers registered later are taken into account.
    DiskSpaceProviders.reset();
  }

}
