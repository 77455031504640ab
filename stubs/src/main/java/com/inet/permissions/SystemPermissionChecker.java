// Stand-in for the host server's API: a signed-in user holds every permission, an anonymous request none.
package com.inet.permissions;

import com.inet.usersandgroups.api.user.UserManager;

public class SystemPermissionChecker {
    public static boolean checkAccess( Permission permission ) {
        return UserManager.getCurrentUser() != null;
    }
}
