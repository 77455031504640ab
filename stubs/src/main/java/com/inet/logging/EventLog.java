// Stand-in for the host server's API: the event logs, CSV files in <data folder>/eventlog.
package com.inet.logging;

import com.inet.id.GUID;
import com.inet.persistence.Persistence;
import com.inet.persistence.file.FilePersistence;

import java.io.File;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventLog {
    private static final Set<String> WRITTEN = ConcurrentHashMap.newKeySet();

    /** @return the names of the event logs that exist or were written */
    public static HashSet<String> getNames() {
        HashSet<String> names = new HashSet<>( WRITTEN );
        String[] files = getPath().list();
        Pattern pattern = Pattern.compile( "(.+?)(\\.csv|\\.\\d+\\.zip)" );
        for( String file : files == null ? new String[0] : files ) {
            Matcher m = pattern.matcher( file );
            if( m.matches() ) {
                names.add( m.group( 1 ) );
            }
        }
        return names;
    }

    public static File getPath() {
        return ((FilePersistence)Persistence.getInstance()).getPersistenceFolder().resolve( "eventlog" ).toFile();
    }

    /** Stand-in hook: appends one row (time, user id, user name, event, message, data, fields...) to the log "name". */
    public static void write( String name, GUID userId, String userName, String event, String message, String data, String... fields ) {
        String[] row = new String[6 + fields.length];
        row[0] = Instant.now().truncatedTo( ChronoUnit.MILLIS ).toString();
        row[1] = userId == null ? "" : userId.toString();
        row[2] = userName;
        row[3] = event;
        row[4] = message;
        row[5] = data;
        System.arraycopy( fields, 0, row, 6, fields.length );
        WRITTEN.add( name );
        ((EventLogFile)Persistence.getInstance().getEventLogPersistence( name )).append( row );
    }
}
