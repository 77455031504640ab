// Stand-in for the host server's API: the authentication of one session.
package com.inet.authentication;

import com.inet.id.GUID;

public abstract class LoginProcessor {
    public abstract GUID getUserAccountID();

    public abstract String getLoginID();

    public abstract String getLoginSource();
}
