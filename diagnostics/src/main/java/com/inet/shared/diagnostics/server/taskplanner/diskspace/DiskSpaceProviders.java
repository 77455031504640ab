/*
 * Collects the disk space location providers registered with the plugin manager and measures each
 * of them. The provider map is built on first use, keyed by extension name, and kept in a static
 * field, so every instance shares one cache until reset() is called.
 */
package com.inet.shared.diagnostics.server.taskplanner.diskspace;

import com.inet.plugin.ServerPluginManager;
import com.inet.shared.diagnostics.shared.DiskSpaceLocationProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class DiskSpaceProviders {

    private static volatile Map<String, DiskSpaceLocationProvider> providers = null;

    public Map<String, DiskSpaceLocationProvider> getProviders() {
        // Filled locally and published when complete, so no caller sees a half-filled map.
        Map<String, DiskSpaceLocationProvider> providers = DiskSpaceProviders.providers;
        if (providers == null) {
            providers = new HashMap<>();
            for (DiskSpaceLocationProvider provider : ServerPluginManager.getInstance().get(DiskSpaceLocationProvider.class)) {
                // A provider whose extension name is already present replaces the earlier one, so
                // each name keeps just one provider.
                providers.put(provider.getExtensionName(), provider);
            }
            // Remove entries without a location
            providers.entrySet().removeIf(entry -> (entry.getValue().getLocation() == null));
            DiskSpaceProviders.providers = providers;
        }
        return providers;
    }

    public Map<String, DiskSpace> getDiskSpaces() {
        Map<String, DiskSpace> diskSpaces = new HashMap<>();
        for (Entry<String, DiskSpaceLocationProvider> entry: getProviders().entrySet()) {
            // Each call asks every cached provider for a fresh measurement, so the returned map is
            // new and has the same keys as getProviders().
            diskSpaces.put(entry.getKey(), entry.getValue().getDiskSpace());
        }
        return diskSpaces;
    }

    /**
     * The instance provider is static, reset the cached providers.
     */
    public static void reset() {
        // The next getProviders() call rebuilds the map from the plugin manager, picking up
        // providers registered since the last build.
        providers = null;
    }

}
