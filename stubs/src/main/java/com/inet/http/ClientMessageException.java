// Stand-in for the host server's API: an error whose message is meant for the user (answered with 400).
package com.inet.http;

public class ClientMessageException extends RuntimeException {
    public ClientMessageException( String message ) {
        super( message );
    }
}
