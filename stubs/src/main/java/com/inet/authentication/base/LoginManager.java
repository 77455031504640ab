// Stand-in for the host server's API: session to sign-in lookup.
package com.inet.authentication.base;

import com.inet.authentication.LoginProcessor;

import jakarta.servlet.http.HttpSession;

public class LoginManager {
    /** Session attribute under which the dispatcher keeps the sign-in of a session. */
    public static final String ATTRIBUTE = LoginProcessor.class.getName();

    public static LoginProcessor getLoginProcessor( HttpSession session ) {
        try {
            return session == null ? null : (LoginProcessor)session.getAttribute( ATTRIBUTE );
        } catch( IllegalStateException e ) {
            return null; // invalidated session
        }
    }
}
