/*
 * Tests event-log tables against a real log written into a temporary data folder. rowsAndFilters
 * writes four security lines and reads them back through EventLogDataTable. It checks the event
 * filter options, the default sort, single and combined column filters, and whether options
 * survive filtered loads. cellValues checks that a date column parses an ISO instant and formats
 * it with the thread's client locale and time zone, and that a camel-case column keeps the raw key
 * while splitting the display text. The helpers turn TableData into plain maps through Json and
 * then Gson.
 */
package com.inet.shared.statistics.eventlog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.inet.config.ConfigurationManager;
import com.inet.http.servlet.ClientLocale;
import com.inet.http.servlet.ClientTimezone;
import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.logging.EventLog;
import com.inet.shared.statistics.api.filter.Filter;
import com.inet.shared.statistics.api.table.TableData;

/**
 * Event-log tables: rows from the host's log, filtered by column, the filter options, and the cell values.
 */
public class EventLogDataTableTest {

    @Test
    @SuppressWarnings( "unchecked" )
    public void rowsAndFilters() throws Exception {
        Properties settings = new Properties();
        // A fresh temporary folder makes each run start with an empty event log.
        settings.setProperty( "data.folder", Files.createTempDirectory( "eventlog" ).toString() );
        ConfigurationManager.load( settings );
        GUID ann = GUID.generateNew();
        EventLog.write( "security", ann, "ann", "Login", "in", "", "10.0.0.1", "Firefox", "Linux", "/a" );
        EventLog.write( "security", ann, "ann", "Logout", "out", "", "10.0.0.1", "Firefox", "Linux", "/b" );
        // This line has fewer fields than the others and does not show up in the rows checked
        // below.
        EventLog.write( "security", null, "", "Login", "too few fields", "" );
        EventLog.write( "security", GUID.generateNew(), "bob", "Login", "in", "", "10.0.0.2", "Chrome", "Windows", "/c" );
        EventLogDataTable table = new EventLogDataTable( new SecurityEventLogDescription() );

        List<Filter> filters = table.getFilters();
        // The second filter is the event filter, and its options are the "all" entry plus each
        // distinct event name.
        Map<String, Object> events = (Map<String, Object>)new Gson().fromJson( new Json().toJson( filters.get( 1 ) ), Map.class );
        assertEquals( "statistics.entry.eventlog.event.filter", events.get( "key" ) );
        assertEquals( List.of( "statistics.entry.eventlog.all", "Login", "Logout" ),
                      ((List<Map<String, Object>>)events.get( "options" )).stream().map( o -> o.get( "value" ) ).toList() );

        Map<String, Object> all = json( table.getData( Map.of() ) );
        assertEquals( Map.of( "key", "statistics.entry.eventlog.date", "order", "desc" ), all.get( "sort" ) );
        // Column 7 holds the last field written, the URI, and the rows come back in the order they
        // were written.
        assertEquals( List.of( "/a", "/b", "/c" ), column( all, 7 ) );
        assertEquals( List.of( "/a", "/c" ), column( json( table.getData( Map.of( "statistics.entry.eventlog.event.filter", "Login" ) ) ), 7 ) );
        // Two filters must both match, so ann's account and the URI /b leave only the logout row.
        assertEquals( List.of( "/b" ), column( json( table.getData( Map.of( "statistics.entry.eventlog.account.filter", ann.toString(),
                                                                               "statistics.entry.eventlog.uri.filter", "/b" ) ) ), 7 ) );
        // A filter value that no row has yields an empty row list, not an error.
        assertEquals( List.of(), column( json( table.getData( Map.of( "statistics.entry.eventlog.ipaddr.filter", "nowhere" ) ) ), 7 ) );
        // a filtered load keeps all options
        assertEquals( 3, ((List<?>)((Map<String, Object>)new Gson().fromJson( new Json().toJson( table.getFilters().get( 1 ) ), Map.class )).get( "options" )).size() );
        // a filtered first load gathers the options of the later columns from the rejected rows too
        EventLogDataTable fresh = new EventLogDataTable( new SecurityEventLogDescription() );
        fresh.getData( Map.of( "statistics.entry.eventlog.event.filter", "Logout" ) );
        assertTrue( new Json().toJson( fresh.getFilters() ).contains( "10.0.0.2" ) );
    }

    @Test
    public void cellValues() {
        String[] line = { "2024-01-01T10:00:00Z", "id", "ann", "UserLoginFailed", "msg" };
        EventLogColumnDescription date = new EventLogColumnDescription( com.inet.shared.statistics.StatisticsPlugin.MSG, "d", EventLogColumnDescription.DATETIME, 0 );
        ClientLocale.setThreadLocale( Locale.US );
        try {
            ClientTimezone.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
            TableData.TableCell<?> cell = date.getCellValue( line, Map.of() );
            // 2024-01-01T00:00Z is 1704067200000 ms, and adding 10 hours (36000000 ms) gives the
            // key, which does not depend on the time zone.
            assertEquals( 1704103200000L, cell.getKey() );
            // The space before AM is U+202F, the narrow no-break space in the JDK's US locale
            // data.
            assertEquals( "1/1/24, 10:00\u202fAM", cell.getDisplayName() );
            // same locale, other client time zone
            ClientTimezone.setTimeZone( TimeZone.getTimeZone( "GMT+02:00" ) );
            assertEquals( "1/1/24, 12:00\u202fPM", date.getCellValue( line, Map.of() ).getDisplayName() );
        } finally {
            // The locale and time zone are thread-bound, so they are reset here to keep them from
            // leaking into other tests on the same thread.
            ClientLocale.setThreadLocale( null );
            ClientTimezone.setTimeZone( null );
        }
        TableData.TableCell<?> event = new EventLogColumnDescription( com.inet.shared.statistics.StatisticsPlugin.MSG, "e", EventLogColumnDescription.CAMELCASE_FILTERED, 3 ).getCellValue( line, Map.of() );
        // Index 3 is the event field, and the display text breaks it at each capital letter.
        assertEquals( List.of( "UserLoginFailed", "User Login Failed" ), List.of( event.getKey(), event.getDisplayName() ) );
    }

    @SuppressWarnings( "unchecked" )
    private static Map<String, Object> json( TableData table ) {
        // The round trip shows the table in its serialized form, as nested maps and lists.
        return new Gson().fromJson( new Json().toJson( table ), Map.class );
    }

    @SuppressWarnings( "unchecked" )
    private static List<Object> column( Map<String, Object> table, int index ) {
        // Each row is a list of cell maps, and the "key" of the cell at the given index is taken.
        return ((List<List<Map<String, Object>>>)table.get( "rows" )).stream().map( r -> r.get( index ).get( "key" ) ).toList();
    }
}
