// Stand-in for the host server's API: called on the request thread right after a sign-in.
package com.inet.authentication;

import com.inet.usersandgroups.api.user.UserAccount;

public interface LoginListener {
    void userLoggedIn( UserAccount user, LoginProcessor loginProcessor );
}
