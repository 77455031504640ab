package com.inet.shared.diagnostics.server.taskplanner.diskspace;

import com.inet.cache.internal.HardDiskExternalDataWriterFactory;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.persistence.Persistence;
import com.inet.persistence.file.FilePersistence;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Helper class to get disk usages for persistence, working-, and cache directory.
 */
public class DiskSpaceLocations {

    /** Lazily created locations, reset if one of the following configuration values changes */
    @SuppressWarnings({"NP_NULL_ON_SOME_PATH_EXCEPTION", "NP_NULL_ON_SOME_PATH"})
    private static volatile Map<String, File> locationCache = null;

    /**
     * setValue is overridden so that a change of the cache type drops the cached locations. The
     * next getLocations call then rebuilds them from the new settings.
     */
    private static ConfigValue<Integer> cacheTypeValue = new ConfigValue<Integer>(ConfigKey.CACHE_TYPE) {

        /** {@inheritDoc} */
        @Override
        protected void setValue(String strValue) throws IllegalArgumentException
        {
            super.setValue(strValue);
            locationCache = null;
        }

    };

    /**
     * A changed hard disk cache directory invalidates the cached locations in the same way.
     */
    private static ConfigValue<String> cacheDirectoryValue = new ConfigValue<String>(ConfigKey.CACHE_HD_ROOT_DIRECTORY) {

        /** {@inheritDoc} */
        @Override
        protected void setValue(String strValue) throws IllegalArgumentException
        {
            super.setValue(strValue);
            locationCache = null;
        }
    };

    /**
     * Returns the directories to check, keyed by location.
     * @return the locations without the ones that could not be determined
     */
    public Map<String, File> getLocations()
    {
        // The map is built lazily once and reused until a watched config value resets it. Its keys
        // also serve as condition property names and message key suffixes. It is filled in a local
        // map and published when complete, so other callers never see it half filled or reset.
        Map<String, File> locationCache = DiskSpaceLocations.locationCache;
        if (locationCache == null)
        {
            locationCache = new HashMap<>();
            locationCache.put("diskspace.persistence", getPersistenceDirectory());
            locationCache.put("diskspace.workingdirectory", getWorkingDirectory());
            locationCache.put("diskspace.cache", getCacheDirectory());
            // Locations that resolve to null are dropped, so callers never get a null File. Such a
            // location also gets no field in the job form.
            locationCache.entrySet().removeIf(e -> e.getValue() == null);
            DiskSpaceLocations.locationCache = locationCache;
        }
        return locationCache;
    }

    @Nullable
    private File getWorkingDirectory()
    {
        // Any failure while resolving the working directory yields null, and the location is then
        // left out.
        try
        {
            // the current working directory of the JVM
            return Paths.get("").toAbsolutePath().normalize().toFile();
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    @Nullable
    @SuppressFBWarnings(value = {"PATH_TRAVERSAL_IN"}, justification = "The cache directory is determined by user interaction. Nevertheless it is required here.")
    private File getCacheDirectory()
    {
        // cache type 2 uses the configured hard disk directory
        if (cacheTypeValue.get().intValue() == 2)
        {
            String configuredCacheDirectory = cacheDirectoryValue.get();
            // A null or blank configured directory falls back to the default directory, the same
            // as any other cache type.
            if (configuredCacheDirectory != null && !configuredCacheDirectory.trim().isEmpty())
            {
                return new File(configuredCacheDirectory.trim());
            }
        }
        return HardDiskExternalDataWriterFactory.getDefaultDir();
    }

    @Nullable
    private File getPersistenceDirectory()
    {
        Persistence pers = Persistence.getInstance();
        // Only a file based persistence has a folder on disk. Every other persistence yields null,
        // so that location is omitted.
        if (pers instanceof FilePersistence)
        {
            FilePersistence fp = (FilePersistence)pers;
            return fp.getPersistenceFolder().toFile();
        }

        return null;
    }

    /**
     * Returns the current {@link DiskSpaceResult.DiskUsage} for each location.
     * @return a map with the location key as key for each disk usage. Be aware that multiple keys may hold the same disk usage.
     */
    public Map<String, DiskSpaceResult.DiskUsage> getUsages()
    {
        // Unlike the locations, usages are read fresh on every call.
        Map<String, DiskSpaceResult.DiskUsage> usages = new HashMap<>();
        Map<String, File> locations = this.getLocations();
        for (Map.Entry<String, File> location : locations.entrySet())
        {
            DiskSpaceResult.DiskUsage usage = DiskSpaceResult.DiskUsage.fromFile(location.getValue());
            usages.put(location.getKey(), usage);
        }
        return usages;
    }

}
