/*
 * Tests two dashboard widgets through anonymous subclasses whose sendValues stores the pushed
 * values in pushed, keyed by definition id. The error-log test writes a dated log file, points the
 * configuration at it, registers three instances with different day limits, and checks the message
 * column before and after a new error. The thread-CPU test registers a line and a table instance,
 * keeps this thread busy, unregisters, and checks the shape of the last pushed data.
 */
package com.inet.shared.diagnostics.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.Gson;
import com.inet.config.ConfigurationManager;
import com.inet.dashboard.api.ClientWidgetKey;
import com.inet.dashboard.api.MultiValue;
import com.inet.dashboard.api.model.DashboardWidgetDefinition;
import com.inet.lib.json.Json;
import com.inet.logging.LogManager;

/**
 * The error-log widget's days filter and order, the thread-CPU widget's 60 s window and topN.
 */
public class DashboardWidgetsTest {

    /**
     * The directory is left in place after the test, while the configuration still points log.file
     * into it.
     */
    @TempDir( cleanup = CleanupMode.NEVER )
    Path dir;

    /** What each instance, keyed by its definition id, got pushed last. */
    final Map<String, Map<String, Object>> pushed = new ConcurrentHashMap<>();

    /**
     * The Supplier is evaluated at once and round-tripped through Json and Gson into plain maps
     * and lists. Gson turns numbers into Double, which is why later reads go through Number.
     */
    @SuppressWarnings( "unchecked" )
    void keep( ClientWidgetKey key, Supplier<MultiValue> values ) {
        pushed.put( key.widgetId(), new Gson().fromJson( new Json().toJson( values.get() ), Map.class ) );
    }

    @SuppressWarnings( "unchecked" )
    List<Object> column( String id, int index ) {
        // Reads element index of each row's values list, in row order; index 2 is the message and
        // index 1 the source in the assertions below.
        return ((List<Map<String, List<Object>>>)pushed.get( id ).get( "rows" )).stream().map( r -> r.get( "values" ).get( index ) ).toList();
    }

    /**
     * Settings come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException and a
     * non-String key throws ClassCastException.
     */
    static DashboardWidgetDefinition definition( String id, Object... settings ) {
        Map<String, Object> map = new HashMap<>();
        for( int i = 0; i < settings.length; i += 2 ) {
            map.put( (String)settings[i], settings[i + 1] );
        }
        return new DashboardWidgetDefinition( id, map );
    }

    @Test
    public void errorLogDaysFilterNewestFirst() throws Exception {
        Properties settings = new Properties();
        settings.setProperty( "log.file", dir.resolve( "server.log" ).toString() );
        settings.setProperty( "log.dateformat", "yyyy-MM-dd HH:mm:ss.SSS" );
        // The date format matches the one line() writes with, so the widget can parse the file's
        // timestamps.
        ConfigurationManager.load( settings );
        // Entries are 40, 10 and 2 days old, and the 2-day INFO entry must never appear in an
        // error list.
        Files.writeString( dir.resolve( "server.log" ), line( 40, "ERROR", "forty days" ) + line( 10, "ERROR", "ten days" ) + line( 2, "INFO", "info" )
                                                        + line( 2, "ERROR", "two days" ) );
        ErrorLogDashboardWidget widget = new ErrorLogDashboardWidget() {
            @Override
            protected void sendValues( ClientWidgetKey key, Supplier<MultiValue> values, Map<String, Object> s ) {
                keep( key, values );
            }
        };
        LogManager.getLogger( "Test" ).error( "early" ); // in the live buffer and in the file: shown once
        // Each definition id equals its days value, so the captures are keyed "0", "3" and "30".
        for( String days : new String[] { "0", "3", "30" } ) {
            widget.register( "c", definition( days, "errorlog.days", days ) );
        }
        // With 0 days only the live "early" remains, 3 days adds the 2-day error, and 30 days adds
        // the 10-day one. The 40-day entry is in none of them.
        assertEquals( List.of( "early" ), column( "0", 2 ) );
        assertEquals( List.of( "early", "two days" ), column( "3", 2 ) );
        assertEquals( List.of( "early", "two days", "ten days" ), column( "30", 2 ) );
        // Logged after registration, this reaches the registered instances without registering
        // again, and it is listed first.
        LogManager.getLogger( "Test" ).error( "now" );
        assertEquals( List.of( "now", "early" ), column( "0", 2 ) );
        assertEquals( List.of( "now", "early", "two days", "ten days" ), column( "30", 2 ) );
        assertEquals( List.of( "Test", "Test", "Test", "Test" ), column( "30", 1 ) );
    }

    private static String line( int daysAgo, String level, String message ) {
        // Multiplying by a long keeps 40 days (3,456,000,000 ms) from overflowing int.
        String time = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" ).format( new Date( System.currentTimeMillis() - daysAgo * 86_400_000L ) );
        return "[Test," + level + "," + time + ",main] " + message + "\n";
    }

    @Test
    @SuppressWarnings( "unchecked" )
    public void threadCpuWindowAndTopN() throws Exception {
        ThreadCpuWidget widget = new ThreadCpuWidget() {
            @Override
            protected void sendValues( ClientWidgetKey key, Supplier<MultiValue> values, Map<String, Object> s ) {
                keep( key, values );
            }
        };
        // topN is 1 for the line view and 2 for the table view.
        DashboardWidgetDefinition line = definition( "line", "representation", "line", "topN", 1 );
        DashboardWidgetDefinition table = definition( "table", "representation", "table", "topN", 2 );
        widget.register( "c", line );
        widget.register( "c", table );
        // The 3.5 s busy loop gives the widget time to sample this thread's CPU use.
        long end = System.currentTimeMillis() + 3500;
        while( System.currentTimeMillis() < end ) {
            Math.sqrt( end ); // keeps this thread the busiest one
        }
        // The last push before unregistering is what pushed holds for each id.
        widget.unregister( "c", line );
        widget.unregister( "c", table );
        List<Map<String, Object>> rows = (List<Map<String, Object>>)pushed.get( "line" ).get( "rows" );
        // The line view has 60 names (the window points) and one row per top thread. The table
        // view has 60 rows and at most topN names.
        assertEquals( 60, ((List<?>)pushed.get( "line" ).get( "names" )).size() );
        assertEquals( Thread.currentThread().getName(), rows.get( 0 ).get( "name" ) );
        assertEquals( 1, rows.size() );
        List<Object> percent = (List<Object>)rows.get( 0 ).get( "values" );
        assertEquals( 60, percent.size() );
        // Index 59 is the last point of the window, which must show CPU use from the loop.
        assertTrue( ((Number)percent.get( 59 )).intValue() > 0, percent.toString() );
        assertEquals( 60, ((List<?>)pushed.get( "table" ).get( "rows" )).size() );
        assertTrue( ((List<?>)pushed.get( "table" ).get( "names" )).size() <= 2 );
    }
}
