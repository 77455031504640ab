// Stand-in for the host server's API: a module logger.
package com.inet.logging;

public interface Logger {
    void error( String message );

    void error( Throwable throwable );

    void error( String message, Throwable throwable );

    void warn( String message );

    void warn( Throwable throwable );

    void info( String message );

    void info( Throwable throwable );

    void debug( String message );

    void debug( Throwable throwable );

    void debug( String message, Throwable throwable );
}
