// Stand-in for the host server's API: cache statistics.
package com.inet.cache;

public class CacheManager {
    /** @return bytes held by the host's in-memory caches: the stand-in keeps none */
    public static long getMemorySize() {
        return 0;
    }
}
