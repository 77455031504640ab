// Stand-in for the host server's API: permissions contributed by plug-ins.
package com.inet.permissions;

public class SystemPermissionManager {

    public static Permission add( String key, String category, Object parentOrIcon, int sortOrder, boolean defaultGranted, Class<?> owner ) {
        return Permission.valueOfExistingOrCreate( key );
    }
}
