// Stand-in for the host server's API: cache statistics.
package com.inet.cache;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class CacheManager {
    private static final Set<MemoryStoreMap<?, ?>> MAPS = Collections.synchronizedSet( Collections.newSetFromMap( new WeakHashMap<>() ) );

    static void register( MemoryStoreMap<?, ?> map ) {
        MAPS.add( map );
    }

    /** @return bytes held by the in-memory caches (the MemoryStoreMaps), estimated from their values */
    public static long getMemorySize() {
        long size = 0;
        synchronized( MAPS ) {
            for( MemoryStoreMap<?, ?> map : MAPS ) {
                size += map.memorySize();
            }
        }
        return size;
    }
}
