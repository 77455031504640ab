// Stand-in for the host server's API: a system permission, a value object by key.
package com.inet.permissions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Permission {
    private static final Map<String, Permission> ALL = new ConcurrentHashMap<>();

    public static final Permission CONFIGURATION = valueOfExistingOrCreate( "configuration" );

    private final String key;

    private Permission( String key ) {
        this.key = key;
    }

    public static Permission valueOfExistingOrCreate( String key ) {
        return ALL.computeIfAbsent( key, Permission::new );
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals( Object o ) {
        return o instanceof Permission p && p.key.equals( key );
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
