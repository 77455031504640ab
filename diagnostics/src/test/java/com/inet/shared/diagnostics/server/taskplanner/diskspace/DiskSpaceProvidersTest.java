/*
 * Registers one provider with a null location and one with the current directory, resets
 * DiskSpaceProviders, and checks that only the provider with a location shows up among the
 * test.-prefixed names.
 */
package com.inet.shared.diagnostics.server.taskplanner.diskspace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.inet.plugin.ServerPluginManager;
import com.inet.shared.diagnostics.shared.DiskSpaceLocationProvider;

/**
 * A location provider without a location (e.g. the cache when it is not on disk) is left out.
 */
public class DiskSpaceProvidersTest {

    @Test
    public void providerWithoutLocationLeftOut() {
        ServerPluginManager.getInstance().register( DiskSpaceLocationProvider.class, provider( "test.none", null ) );
        ServerPluginManager.getInstance().register( DiskSpaceLocationProvider.class, provider( "test.dir", new File( "." ) ) );
        // Called after both registrations and before getDiskSpaces is read.
        DiskSpaceProviders.reset();
        Set<String> names = new DiskSpaceProviders().getDiskSpaces().keySet();
        // Filtering on the test. prefix ignores any other providers registered in the same JVM.
        assertEquals( Set.of( "test.dir" ), Set.copyOf( names.stream().filter( n -> n.startsWith( "test." ) ).toList() ) );
    }

    private static DiskSpaceLocationProvider provider( String name, File location ) {
        return new DiskSpaceLocationProvider() {
            public String getExtensionName() {
                return name;
            }

            public File getLocation() {
                return location;
            }
        };
    }
}
