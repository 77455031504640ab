// Stand-in for the host server's API: a user account.
package com.inet.usersandgroups.api.user;

import com.inet.id.GUID;

public class UserAccount {
    private final GUID id;
    private final String name;

    public UserAccount( GUID id, String name ) {
        this.id = id;
        this.name = name;
    }

    public GUID getID() {
        return id;
    }

    public String getDisplayName() {
        return name;
    }
}
