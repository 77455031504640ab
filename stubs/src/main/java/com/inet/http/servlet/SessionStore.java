// Stand-in for the host server's API: the request and session of the current request thread.
package com.inet.http.servlet;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

public class SessionStore {
    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();
    private static final ThreadLocal<HttpSession> SESSION = new ThreadLocal<>();

    /** Set by the dispatcher per request (request may be null with only a session, e.g. in session events); null clears. */
    public static void set( HttpServletRequest request, HttpSession session ) {
        if( request == null && session == null ) {
            REQUEST.remove();
            SESSION.remove();
        } else {
            REQUEST.set( request );
            SESSION.set( session );
        }
    }

    public static HttpSession getHttpSession( boolean create ) {
        HttpServletRequest request = REQUEST.get();
        if( request != null ) {
            try {
                HttpSession session = request.getSession( create );
                if( session != null ) {
                    return session;
                }
            } catch( IllegalStateException e ) {
                // response committed or session invalidated
            }
        }
        return SESSION.get();
    }

    public static HttpSession getHttpSession() {
        return getHttpSession( false );
    }

    public static String getRemoteAddr() {
        HttpServletRequest request = REQUEST.get();
        return request == null ? null : request.getRemoteAddr();
    }

    /** @return the absolute root URL of the server ending with "/", null outside a request */
    public static String getRootURL() {
        HttpServletRequest request = REQUEST.get();
        if( request == null ) {
            return null;
        }
        StringBuilder url = new StringBuilder( request.getScheme() ).append( "://" ).append( request.getServerName() );
        int port = request.getServerPort();
        if( port > 0 && !(port == 80 && "http".equals( request.getScheme() )) && !(port == 443 && "https".equals( request.getScheme() )) ) {
            url.append( ':' ).append( port );
        }
        return url.append( request.getContextPath() ).append( '/' ).toString();
    }
}
