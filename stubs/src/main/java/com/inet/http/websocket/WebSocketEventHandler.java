// Stand-in for the host server's API: registry of web-socket connections of GUI clients (the stand-in's pages open none).
package com.inet.http.websocket;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebSocketEventHandler {
    private static final WebSocketEventHandler INSTANCE = new WebSocketEventHandler();

    private final List<WebsocketConnection> connections = new CopyOnWriteArrayList<>();

    public static WebSocketEventHandler getInstance() {
        return INSTANCE;
    }

    public Collection<WebsocketConnection> getAllConnections() {
        return List.copyOf( connections );
    }
}
