/*
 * Tests WebServerErrorWidgetProvider against a "webserver.error" CSV in the eventlog folder of a
 * temporary data folder, plus a zip archive of older rows. row builds one CSV line for a day
 * relative to today. day builds the JSON start of the timeline entry for a day, and getPath pulls
 * the path out of an event's JSON. The test first checks counts, timeline and latest events. It
 * then appends a row and checks that both detail levels see it.
 */
package com.inet.shared.diagnostics.widgets.webserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.inet.config.ConfigurationManager;
import com.inet.lib.json.Json;
import com.inet.shared.diagnostics.widgets.webserver.model.PluginDispatcherEventFullDetails;
import com.inet.shared.diagnostics.widgets.webserver.model.PluginDispatcherEventShortDetails;

/**
 * Error counts, the daily timeline and the latest events from a known "webserver.error" log and its archive.
 */
public class WebServerErrorWidgetProviderTest {

    /**
     * Instant truncation to days gives the start of the current UTC day.
     */
    private static final Instant TODAY = Instant.now().truncatedTo( ChronoUnit.DAYS );

    @Test
    public void countsPerDay( @TempDir( cleanup = CleanupMode.NEVER ) Path data ) throws Exception {
        Properties settings = new Properties();
        settings.setProperty( "data.folder", data.toString() );
        ConfigurationManager.load( settings );
        Path folder = Files.createDirectories( data.resolve( "eventlog" ) );
        try( ZipOutputStream zip = new ZipOutputStream( Files.newOutputStream( folder.resolve( "webserver.error.1.zip" ) ) ) ) {
            zip.putNextEntry( new ZipEntry( "webserver.error.csv" ) );
            // The archive holds rows 20 and 40 days old. Only the 20-day row is inside the 30-day
            // window.
            zip.write( (row( -40, "/old" ) + row( -20, "/month" )).getBytes( StandardCharsets.UTF_8 ) );
        }
        Path log = folder.resolve( "webserver.error.csv" );
        // The live log holds one row three days old and two from now.
        Files.writeString( log, row( -3, "/week" ) + row( 0, "/today1" ) + row( 0, "/today2" ) );

        WebServerErrorWidgetProvider provider = new WebServerErrorWidgetProvider();
        PluginDispatcherEventFullDetails full = (PluginDispatcherEventFullDetails)provider.getWidgetDetails();
        // Today counts 2 rows. The week adds the 3-day row, giving 3. Thirty days adds the 20-day
        // row, giving 4. The 40-day row counts nowhere.
        assertEquals( "{webserver.error.today=2, webserver.error.week=3, webserver.error.thirtyDays=4}", full.getOverview().toString() );
        // The newest event comes first, and /today2 was written last.
        assertEquals( "/today2", getPath( full, 0 ) );
        assertEquals( 4, full.getLatestEvents().size() );
        String json = new Json().toJson( full );
        // The timeline has an entry per day with its total, including days without errors such as
        // yesterday with 0.
        for( String day : new String[] { day( 0 ) + ",\"total\":2", day( -3 ) + ",\"total\":1", day( -20 ) + ",\"total\":1", day( -1 ) + ",\"total\":0" } ) {
            assertTrue( json.contains( day ), day );
        }
        // One error-detail entry per day over 30 days.
        assertEquals( 30, full.getErrorDetails().size() );

        // a new row shows up in both detail levels, not only in the first one asked
        provider.getWidgetShortDetails();
        // The short pause puts the append clearly after the earlier read.
        Thread.sleep( 5 );
        try( OutputStream out = Files.newOutputStream( log, StandardOpenOption.APPEND ) ) {
            out.write( row( 0, "/today3" ).getBytes( StandardCharsets.UTF_8 ) );
        }
        // After the append, today's count is 3.
        assertEquals( 3, ((PluginDispatcherEventShortDetails)provider.getWidgetShortDetails()).getDetails().get( "webserver.error.today" ).get() );
        full = (PluginDispatcherEventFullDetails)provider.getWidgetDetails();
        assertEquals( 3, full.getOverview().get( "webserver.error.today" ).get() );
        assertEquals( "/today3", getPath( full, 0 ) );
    }

    private static String row( int days, String path ) {
        // Rows for today use the current instant. Other days use 01:00 UTC of that day, so the row
        // falls inside that day.
        Instant time = days == 0 ? Instant.now() : TODAY.plus( days, ChronoUnit.DAYS ).plus( 1, ChronoUnit.HOURS );
        // The path is the ninth comma-separated field. The time is first, and the other fields are
        // the same in every row.
        return time + ",,admin,RequestFailed,HTTP 404,,404,localhost," + path + ",,GET,,0,client,test\n";
    }

    private static String day( int days ) {
        // The epoch millisecond at the start of that UTC day, followed by the rest of the timeline
        // entry.
        return "{\"time\":" + TODAY.plus( days, ChronoUnit.DAYS ).toEpochMilli();
    }

    private static String getPath( PluginDispatcherEventFullDetails full, int index ) {
        String json = new Json().toJson( full.getLatestEvents().get( index ) );
        // The regular expression keeps only the value of the "path" field.
        return json.replaceAll( ".*\"path\":\"([^\"]*)\".*", "$1" );
    }
}
