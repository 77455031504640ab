// Stand-in for the host server's API: constants of the users-and-groups subsystem.
package com.inet.usersandgroups;

import com.inet.id.GUID;
import com.inet.permissions.Permission;

public class UsersAndGroups {
    public static final GUID GROUPID_ALLUSERS = GUID.valueOf( "00000000-0000-0000-0000-000000000001" );

    public static final Permission PERMISSION_USERS_AND_GROUPS_MANAGER = Permission.valueOfExistingOrCreate( "usersandgroupsmanager" );

    public static final Permission PERMISSION_USERS_AND_GROUPS_MANAGER_CREATEUSERS = Permission.valueOfExistingOrCreate( "usersandgroupsmanager.createusers" );
}
