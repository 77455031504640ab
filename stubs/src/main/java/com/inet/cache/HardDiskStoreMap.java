// Stand-in for the host server's API: a store map; the stand-in keeps the values in memory.
package com.inet.cache;

import java.util.concurrent.ConcurrentHashMap;

public class HardDiskStoreMap<K, V> {
    private final ConcurrentHashMap<K, V> map = new ConcurrentHashMap<>();

    public HardDiskStoreMap( CacheStrategy strategy ) {
    }

    public V get( K key ) {
        return map.get( key );
    }

    public V put( K key, V value ) {
        return value == null ? map.remove( key ) : map.put( key, value );
    }
}
