// Stand-in for the host server's API: receives every log event.
package com.inet.logging;

public interface LoggingAppender {
    void append( LoggingEvent event );
}
