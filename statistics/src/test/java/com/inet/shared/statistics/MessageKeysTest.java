/*
 * Checks that every message key the main code uses exists in the statistics message bundle. The
 * test walks every .java file under src/main/java, resolved from the working directory, and
 * collects quoted keys that follow MSG.getMsg( or MSG,. It then adds keys that the code assembles
 * at run time, and it fails with the list of keys the bundle lacks.
 */
package com.inet.shared.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Every message key the Java code looks up with a literal, and the keys it builds from names, exist in the bundle.
 */
public class MessageKeysTest {

    /** MSG.getMsg( "key" and new EventLogColumnDescription( StatisticsPlugin.MSG, "key" */
    private static final Pattern LOOKUP = Pattern.compile( "\\bMSG\\s*(?:\\.\\s*getMsg\\s*\\(|,)\\s*\"([^\"]+)\"(?!\\s*\\+)" );

    @Test
    public void keysExist() throws Exception {
        // Locale.ROOT loads the base bundle, so the check does not depend on the machine's locale.
        ResourceBundle bundle = ResourceBundle.getBundle( "com.inet.shared.statistics.server.i18n.StatisticsMessage", Locale.ROOT );
        List<String> keys = new ArrayList<>();
        try( Stream<Path> files = Files.walk( Path.of( "src/main/java" ) ) ) {
            for( Path file : (Iterable<Path>)files.filter( f -> f.toString().endsWith( ".java" ) )::iterator ) {
                // A literal followed by + is skipped, since it is only a prefix, such as
                // "statistics.entry.jobs.table.state." + state; the loops below add those full
                // keys by hand.
                Matcher m = LOOKUP.matcher( Files.readString( file ) );
                while( m.find() ) {
                    keys.add( m.group( 1 ) );
                }
            }
        }
        // This guards against a scan that finds almost nothing, which would let the final check
        // pass with no keys to test.
        assertTrue( keys.size() > 100, "lookups found: " + keys.size() );
        // keys built from names: entry id, event log data column, job states, time filter options
        keys.add( "statistics.entry.jobs" );
        keys.add( "statistics.entry.eventlog.data" );
        for( String state : new String[] { "READY", "STARTING", "STARTED", "PAUSING", "PAUSED", "TERMINATING", "FINISHED" } ) {
            keys.add( "statistics.entry.jobs.table.state." + state );
        }
        for( String range : new String[] { "any", "oneDay", "threeDays", "sevenDays", "forteenDays", "thirtyDays", "ninetyDays" } ) {
            keys.add( "statistics.entry.users.filter.logintime." + range );
            keys.add( "statistics.entry.jobs.filter.exectime." + range );
        }
        keys.add( "taskplanner.eventlog.export.column" );
        keys.add( "taskplanner.eventlog.export.column.userId" );
        // Keys are reported once each, so a failure shows exactly which keys are missing.
        assertEquals( List.of(), keys.stream().filter( k -> !bundle.containsKey( k ) ).distinct().toList() );
    }
}
