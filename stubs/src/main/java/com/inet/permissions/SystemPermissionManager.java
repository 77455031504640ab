// Stand-in for the host server's API: permissions contributed by plug-ins.
package com.inet.permissions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SystemPermissionManager {
    private static final List<Permission> ADDED = new CopyOnWriteArrayList<>();

    public static Permission add( String key, String category, Object parentOrIcon, int sortOrder, boolean defaultGranted, Class<?> owner ) {
        Permission permission = Permission.valueOfExistingOrCreate( key );
        if( !ADDED.contains( permission ) ) {
            ADDED.add( permission );
        }
        return permission;
    }

    public static List<Permission> getAdded() {
        return List.copyOf( ADDED );
    }
}
