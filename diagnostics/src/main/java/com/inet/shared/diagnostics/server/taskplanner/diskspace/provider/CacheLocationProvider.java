/*
 * Reports the cache folder to the disk-space checks. When the cache type setting is 2 and a
 * non-blank hard-disk cache root is configured, that trimmed root is used. Otherwise the default
 * directory of HardDiskExternalDataWriterFactory is used. Both settings are held in static config
 * values that call DiskSpaceProviders.reset() after every change, which the interface documents as
 * resetting the location caches.
 */
package com.inet.shared.diagnostics.server.taskplanner.diskspace.provider;

import com.inet.cache.internal.HardDiskExternalDataWriterFactory;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.shared.diagnostics.server.taskplanner.diskspace.DiskSpaceProviders;
import com.inet.shared.diagnostics.shared.DiskSpaceLocationProvider;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class CacheLocationProvider implements DiskSpaceLocationProvider
{

  private static ConfigValue<Integer> cacheType = new ConfigValue<Integer>( ConfigKey.CACHE_TYPE )
  {

    @Override
    protected void setValue( @Nullable String strValue ) throws IllegalArgumentException
    {
      // Stores the new value before the reset, so any location lookup after the reset reads the
      // changed setting.
      super.setValue( strValue );
      DiskSpaceProviders.reset();
    }
  };

  private static ConfigValue<String> cacheRootDirectory = new ConfigValue<String>( ConfigKey.CACHE_HD_ROOT_DIRECTORY )
  {

    @Override
    protected void setValue( @Nullable String strValue ) throws IllegalArgumentException
    {
      super.setValue( strValue );
      DiskSpaceProviders.reset();
    }
  };

  /**
   * {@inheritDoc}
   */
  @Override
  public @Nonnull String getExtensionName()
  {
    return "diskspace.cache";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @SuppressFBWarnings(value="PATH_TRAVERSAL_IN", justification="Provided by the user in the configuration. Required for this function.")
  public File getLocation()
  {
    // Only type 2 uses the configured root. Any other type falls through to the default directory.
    if( cacheType.get() == 2 )
    {
      String dir = cacheRootDirectory.get();
      // A blank root such as "  " counts as unset and falls back to the default. Surrounding
      // spaces are dropped, so " /data/cache " becomes "/data/cache".
      if( dir != null && !dir.trim().isEmpty() )
      {
        return new File( dir.trim() );
      }
    }
    return HardDiskExternalDataWriterFactory.getDefaultDir();
  }
}
