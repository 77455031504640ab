// Stand-in for the host server's API: one GUI client connection.
package com.inet.http.websocket;

import jakarta.servlet.http.HttpSession;
import jakarta.websocket.Session;

public class WebsocketConnection {
    private final HttpSession httpSession;
    private final String pollingID;
    private final Session session;

    public WebsocketConnection( HttpSession httpSession, String pollingID, Session session ) {
        this.httpSession = httpSession;
        this.pollingID = pollingID;
        this.session = session;
    }

    public HttpSession getActiveHttpSession() {
        return httpSession;
    }

    public String getPollingID() {
        return pollingID;
    }

    public Session getSession() {
        return session;
    }
}
