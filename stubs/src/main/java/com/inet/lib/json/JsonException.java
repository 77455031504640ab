// Stand-in for the host server's API: JSON parse or mapping error.
package com.inet.lib.json;

public class JsonException extends RuntimeException {
    public JsonException( String message ) {
        super( message );
    }

    public JsonException( Throwable cause ) {
        super( cause.getMessage(), cause );
    }
}
