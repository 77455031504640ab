/*
 * End-to-end tests of the "errorlog" and "threadcpu" dashboard widgets and two task-planner jobs,
 * run over HTTP against TestHost. json requires status 200 and parses the body with Gson. list
 * walks nested maps by key. The widget tests register with client id "e2e" and read values again
 * by the returned widget id. The task-planner tests post a job with a condition or properties and
 * check the condition outcome, the result text and the files written.
 */
package com.inet.shared.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.inet.logging.LogManager;

/**
 * The dashboard widgets "errorlog" and "threadcpu" and the task-planner jobs "freediskspace" and "job.eventlogexport"
 * through the host's /dashboard and /taskplanner.
 */
class DashboardTaskPlannerTest {

    @SuppressWarnings( "unchecked" )
    private static Map<String, Object> json( HttpResponse<String> resp ) {
        // The body is the failure message, so a failing call shows the server's answer.
        assertEquals( 200, resp.statusCode(), resp.body() );
        return new Gson().fromJson( resp.body(), Map.class );
    }

    @SuppressWarnings( "unchecked" )
    private static List<Map<String, Object>> list( Map<String, Object> map, String... path ) {
        // Each key descends one level. For example, ("values", "rows") returns map.values.rows.
        Object value = map;
        for( String key : path ) {
            value = ((Map<String, Object>)value).get( key );
        }
        return (List<Map<String, Object>>)value;
    }

    private static List<Object> errors( Map<String, Object> answer ) {
        // The third value of each row is the error message.
        return list( answer, "values", "rows" ).stream().map( r -> (Object)((List<?>)r.get( "values" )).get( 2 ) ).toList();
    }

    @Test
    void errorLog() throws Exception {
        // The host is started before the error is logged.
        TestHost.port();
        LogManager.getLogger( "Test" ).error( "failed before the widget" );
        Map<String, Object> answer = json( TestHost.post( "/dashboard/errorlog?clientId=e2e", "{}" ) );
        // The error was logged before the widget was registered, and the widget's first answer
        // must already contain it.
        assertTrue( errors( answer ).contains( "failed before the widget" ), answer.toString() );
        LogManager.getLogger( "Test" ).error( "failed after it" );
        // The newest error comes first in the refreshed values.
        answer = json( TestHost.get( "/dashboard/values?clientId=e2e&widgetId=" + answer.get( "widgetId" ) ) );
        assertEquals( "failed after it", errors( answer ).get( 0 ) );
    }

    @Test
    void threadCpu() throws Exception {
        // Asks for a line chart of the two busiest threads.
        String id = (String)json( TestHost.post( "/dashboard/threadcpu?clientId=e2e", "{\"representation\":\"line\",\"topN\":2}" ) ).get( "widgetId" );
        // Spinning makes the test thread one of the busiest threads when the values are read.
        busy( 2500 );
        Map<String, Object> first = json( TestHost.get( "/dashboard/values?clientId=e2e&widgetId=" + id ) );
        busy( 1100 );
        // Unregistering answers with the widget's values, so this is the second reading.
        Map<String, Object> second = json( TestHost.post( "/dashboard/unregister", "{\"clientId\":\"e2e\",\"widgetId\":\"" + id + "\"}" ) );
        List<Map<String, Object>> threads = list( second, "values", "rows" );
        assertTrue( threads.size() >= 1 && threads.size() <= 2, threads.toString() );
        assertTrue( threads.stream().anyMatch( t -> t.get( "name" ).equals( Thread.currentThread().getName() ) ), threads.toString() );
        // Each thread line carries 60 values.
        assertEquals( 60, ((List<?>)threads.get( 0 ).get( "values" )).size() );
        // The values must have changed between the two readings.
        assertNotEquals( first.get( "values" ), second.get( "values" ) );
    }

    /** Keeps this thread busy, so that it is one of the busiest threads. */
    private static void busy( long millis ) {
        long end = System.currentTimeMillis() + millis;
        while( System.currentTimeMillis() < end ) {
            Thread.onSpinWait();
        }
    }

    @Test
    void freeDiskSpace() throws Exception {
        String job = "{\"job\":\"freediskspace\",\"condition\":{\"diskspace.persistence\":\"%s\"}}";
        // A threshold of 1 is not met, while 1000000000 is. So the condition holds once free space
        // is below the threshold.
        Map<String, Object> low = json( TestHost.post( "/taskplanner", job.formatted( "1" ) ) );
        assertEquals( false, low.get( "conditionMet" ) );
        String text = (String)list( low, "results" ).get( 0 ).get( "text" );
        // The result text reports the total size of both the persistence folder and the working
        // directory.
        assertTrue( text.contains( "Persistence folder: total " ) && text.contains( "Working directory: total " ), text );
        assertEquals( true, json( TestHost.post( "/taskplanner", job.formatted( "1000000000" ) ) ).get( "conditionMet" ) );
        // A threshold that is not a whole number is refused with 400 and a message naming the
        // folder.
        HttpResponse<String> refused = TestHost.post( "/taskplanner", job.formatted( "abc" ) );
        assertEquals( 400, refused.statusCode() );
        assertTrue( refused.body().contains( "The threshold for Persistence folder is not a whole number." ), refused.body() );
    }

    @Test
    void eventLogExport() throws Exception {
        // The compress flag is filled in as false or true.
        String job = "{\"job\":\"job.eventlogexport\",\"properties\":{\"taskplanner.eventlog.export.type\":\"security\",\"taskplanner.eventlog.export.compress\":%s}}";
        Map<String, Object> csv = list( json( TestHost.post( "/taskplanner", job.formatted( false ) ) ), "results" ).get( 0 );
        assertEquals( "security.csv", csv.get( "fileName" ) );
        List<String> rows = Files.readAllLines( Path.of( (String)csv.get( "path" ) ) );
        // A byte-order mark in the stored event log is removed before the comparison.
        String written = Files.readString( TestHost.dataFolder.resolve( "eventlog/security.csv" ) ).replace( "\uFEFF", "" );
        // The export equals the stored rows with one header line added on top.
        assertEquals( written.lines().toList(), rows.subList( 1, rows.size() ) );
        // The security log holds a Login row for admin.
        assertTrue( written.contains( ",admin,Login," ), written );
        Map<String, Object> zip = list( json( TestHost.post( "/taskplanner", job.formatted( true ) ) ), "results" ).get( 0 );
        try( InputStream in = Files.newInputStream( Path.of( (String)zip.get( "path" ) ) ); ZipInputStream entries = new ZipInputStream( in ) ) {
            assertEquals( "security.csv", entries.getNextEntry().getName() );
            // The compressed export holds one entry, security.csv, whose text equals the
            // uncompressed export.
            assertEquals( Files.readString( Path.of( (String)csv.get( "path" ) ) ), new String( entries.readAllBytes(), StandardCharsets.UTF_8 ) );
        }
    }
}
