// Stand-in for the host server's API: an in-memory cache whose entries expire.
package com.inet.cache;

import com.inet.lib.json.Json;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryStoreMap<K, V> {
    private final Map<K, Object[]> map = new ConcurrentHashMap<>();
    private volatile long timeoutMillis = Long.MAX_VALUE;
    private volatile boolean renewOnAccess;

    public MemoryStoreMap() {
        CacheManager.register( this );
    }

    public MemoryStoreMap( int timeoutSeconds, boolean renewOnAccess ) {
        this();
        setTimeout( timeoutSeconds, renewOnAccess );
    }

    /** @return the estimated bytes of the values held: two per character of their JSON form */
    long memorySize() {
        long size = 0;
        for( Object[] entry : map.values() ) {
            size += 2L * new Json().toJson( entry[0] ).length();
        }
        return size;
    }

    /** Entries expire timeoutSeconds after the last put, or after the last access when renewOnAccess. */
    public void setTimeout( int timeoutSeconds, boolean renewOnAccess ) {
        this.timeoutMillis = timeoutSeconds > 0 ? timeoutSeconds * 1000L : Long.MAX_VALUE;
        this.renewOnAccess = renewOnAccess;
    }

    @SuppressWarnings( "unchecked" )
    public V get( K key ) {
        long now = System.currentTimeMillis();
        map.values().removeIf( e -> now - (long)e[1] > timeoutMillis );
        Object[] entry = map.get( key );
        if( entry == null ) {
            return null;
        }
        if( renewOnAccess ) {
            entry[1] = now;
        }
        return (V)entry[0];
    }

    public V put( K key, V value ) {
        Object[] old = value == null ? map.remove( key ) : map.put( key, new Object[] { value, System.currentTimeMillis() } );
        @SuppressWarnings( "unchecked" )
        V result = old == null ? null : (V)old[0];
        return result;
    }
}
