// Stand-in for the host server's API: the live HTTP sessions of the server.
package com.inet.http;

import jakarta.servlet.http.HttpSession;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExpandableHttpSessionListener {
    private static final Map<String, HttpSession> SESSIONS = new ConcurrentHashMap<>();

    public static Collection<HttpSession> getActiveSessions() {
        return List.copyOf( SESSIONS.values() );
    }

    static void added( HttpSession session ) {
        SESSIONS.put( session.getId(), session );
    }

    static void removed( HttpSession session ) {
        SESSIONS.remove( session.getId() );
    }
}
