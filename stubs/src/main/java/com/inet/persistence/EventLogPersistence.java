// Stand-in for the host server's API: access to the rows of one event log.
package com.inet.persistence;

import java.io.InputStream;
import java.util.Iterator;

public abstract class EventLogPersistence {
    /** @return the rows of the current log, oldest first */
    public abstract Iterator<String[]> getEvents();

    /** @return the rows of the current log, each padded or cut to columnCount fields */
    public abstract Iterator<String[]> getEvents( int columnCount );

    /** @return the current log as CSV, null when it is empty */
    public abstract InputStream getContent();

    /** @return the current log as CSV with columnCount fields a line, null when it is empty */
    public abstract InputStream getContent( int columnCount );
}
