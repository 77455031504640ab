/*
 * Calls the statistics plug-in's JSON endpoints on TestHost and checks entries, data containers,
 * users, memory, jobs, event logs and embedded pages. container posts a container id together with
 * a raw filter object, and waitFor repeats it until a check holds, because the data only shows up
 * some time after the action that causes it. userOption looks up the option value that a user
 * filter expects for a user name. historyKeptOverRestart stops the host, and the next request
 * starts a new one on the same data folder.
 */
package com.inet.shared.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.inet.shared.statistics.StatisticsPlugin;

/**
 * End-to-end jobs of the statistics entries: details, container data, users, memory, jobs, event logs, embedded pages.
 */
class StatisticsJobsTest {

    /** The memory chart has both plots once there is a sample: plots with no sample are left out of the chart. */
    private static final Predicate<String> TWO_PLOTS = b -> ((List<?>)((Map<?, ?>)new Gson().fromJson( b, Map.class ).get( "data" )).get( "plots" )).size() == 2;

    /**
     * Unchecked cast of Gson's raw Map; numbers inside come back as Double.
     */
    @SuppressWarnings( "unchecked" )
    private static Map<String, Object> json( HttpResponse<String> resp ) {
        return new Gson().fromJson( resp.body(), Map.class );
    }

    /**
     * filters is spliced in as raw JSON, so callers pass an object literal, while id is quoted
     * without escaping.
     */
    private static HttpResponse<String> container( String id, String filters ) throws Exception {
        return TestHost.post( "/statistics/statistics_loaddatacontainerdetails", "{\"containerid\":\"" + id + "\",\"filtersettings\":" + filters + "}" );
    }

    /** @return the container's answer once the check holds, polled for up to 15 s */
    private static String waitFor( String id, String filters, Predicate<String> check ) throws Exception {
        // Starting at null forces at least one request.
        String body = null;
        // The sleep sits in the update step, so every try, even a passing one, is followed by a
        // 100 ms pause before the condition runs; at most 150 tries gives about 15 s.
        for( int i = 0; i < 150 && (body == null || !check.test( body )); i++, Thread.sleep( 100 ) ) {
            HttpResponse<String> resp = container( id, filters );
            assertEquals( 200, resp.statusCode(), resp.body() );
            body = resp.body();
        }
        // After 150 failing tries, the last body becomes the failure message.
        assertTrue( check.test( body ), body );
        return body;
    }

    /** @return the value of the option with this label in the first filter of the entry */
    @SuppressWarnings( "unchecked" )
    private static String userOption( String entry, String label ) throws Exception {
        Map<String, Object> details = json( TestHost.post( "/statistics/statistics_loadstatisticentrydetails", "{\"statisticsEntryId\":\"" + entry + "\"}" ) );
        // Only the first filter of the entry is searched; its options carry a label and a value.
        List<Map<String, Object>> options = (List<Map<String, Object>>)((List<Map<String, Object>>)details.get( "filters" )).get( 0 ).get( "options" );
        // orElseThrow fails the case when no option has this label.
        return (String)options.stream().filter( o -> label.equals( o.get( "label" ) ) ).findFirst().orElseThrow().get( "value" );
    }

    private static void signIn( String name ) throws Exception {
        String auth = Base64.getEncoder().encodeToString( (name + ":x").getBytes( StandardCharsets.UTF_8 ) );
        // A fresh client stores and sends no cookie of TestHost's shared client while signing in a
        // second user.
        HttpRequest req = HttpRequest.newBuilder( URI.create( "http://localhost:" + TestHost.port() + "/statistics/" ) ).header( "Authorization", "Basic " + auth ).build();
        assertEquals( 200, HttpClient.newHttpClient().send( req, HttpResponse.BodyHandlers.ofString() ).statusCode() );
    }

    @Test
    void entryDetails() throws Exception {
        HttpResponse<String> resp = TestHost.post( "/statistics/statistics_loadstatisticentrydetails", "{\"statisticsEntryId\":\"memory\"}" );
        assertEquals( 200, resp.statusCode(), resp.body() );
        // The memory entry must list both of its chart containers.
        assertTrue( resp.body().contains( "\"id\":\"currentmemory_chart\"" ) && resp.body().contains( "\"id\":\"memory_chart\"" ), resp.body() );
        resp = TestHost.post( "/statistics/statistics_loadstatisticentrydetails", "{\"statisticsEntryId\":\"nosuch\"}" );
        assertEquals( 400, resp.statusCode() );
        // Comparing with the plug-in's own message avoids depending on the translated text.
        assertEquals( StatisticsPlugin.MSG.getMsg( "statistics.error.pagenotfound" ), json( resp ).get( "error" ) );
    }

    @Test
    void containerData() throws Exception {
        HttpResponse<String> resp = container( "nosuch", "{}" );
        assertEquals( 400, resp.statusCode() );
        assertEquals( StatisticsPlugin.MSG.getMsg( "statistics.error.entrynotfound" ), json( resp ).get( "error" ) );
        Map<String, Object> table = json( container( "eventlog.system", "{}" ) );
        assertEquals( "table", table.get( "type" ) );
    }

    @Test
    void usersOfTwoSignIns() throws Exception {
        signIn( "bob" );
        // An empty users.id selects all users, so both admin and bob must appear.
        waitFor( "usersloggedin_chart", "{\"users.id\":\"\",\"users.logintime\":\"any\"}", b -> b.contains( "- admin" ) && b.contains( "- bob" ) );
        waitFor( "usersloggedin_table", "{}", b -> b.contains( "{\"key\":\"admin\"" ) && b.contains( "{\"key\":\"bob\"" ) );
        // Filters by bob's option value and a one-day login time; admin must then be absent.
        String bob = waitFor( "usersloggedin_table", "{\"users.id\":\"" + userOption( "users", "bob" ) + "\",\"users.logintime\":\"oneDay\"}", b -> b.contains( "bob" ) );
        assertTrue( !bob.contains( "admin" ), bob );
    }

    @Test
    void memorySamples() throws Exception {
        waitFor( "memory_chart", "{}", TWO_PLOTS );
        // The current-memory chart has three plots, while the memory chart waited for above has
        // two.
        assertEquals( 3, ((List<?>)((Map<?, ?>)json( container( "currentmemory_chart", "{}" ) ).get( "data" )).get( "plots" )).size() );
    }

    @Test
    void jobsFromTaskPlanner() throws Exception {
        // Runs the event log export job for the system log through the task planner.
        HttpResponse<String> run = TestHost.post( "/taskplanner", "{\"job\":\"job.eventlogexport\",\"properties\":{\"taskplanner.eventlog.export.type\":\"system\"}}" );
        assertEquals( 200, run.statusCode(), run.body() );
        waitFor( "jobs_table", "{\"jobs.id\":\"\"}", b -> b.contains( "{\"key\":\"job.eventlogexport\"" ) && b.contains( "{\"key\":\"admin\"" ) );
        waitFor( "jobs_barchart", "{\"jobs.id\":\"\",\"jobs.exectime\":\"any\"}", b -> b.contains( "- admin" ) );
        // Narrowing the jobs table to admin's option value must still show the export job.
        waitFor( "jobs_table", "{\"jobs.id\":\"" + userOption( "jobs", "admin" ) + "\"}", b -> b.contains( "job.eventlogexport" ) );
    }

    @Test
    @SuppressWarnings( "unchecked" )
    void historyKeptOverRestart() throws Exception {
        // Runs a job first so a finished job exists to survive the restart.
        assertEquals( 200, TestHost.post( "/taskplanner", "{\"job\":\"freediskspace\",\"condition\":{\"diskspace.persistence\":\"1\"}}" ).statusCode() );
        // Waits for a memory sample so the backup holds at least one.
        waitFor( "memory_chart", "{}", TWO_PLOTS );
        // Stopping writes the backup zip into the data folder, which is read next.
        TestHost.stop();
        try( ZipFile backup = new ZipFile( TestHost.dataFolder.resolve( ".cr_statisticsPluginBackup.zip" ).toFile() ) ) {
            // A missing MemoryLoad.json entry fails here; each sample is a map of Double values.
            List<Map<String, Double>> samples = new Gson().fromJson( new String( backup.getInputStream( backup.getEntry( "MemoryLoad.json" ) ).readAllBytes(), StandardCharsets.UTF_8 ), List.class );
            assertTrue( samples.stream().anyMatch( s -> s.get( "used" ) > 0 ), samples::toString );
        }
        // the new host starts with the finished jobs of the last one
        assertTrue( container( "jobs_table", "{\"jobs.id\":\"\"}" ).body().contains( "{\"key\":\"freediskspace\"" ) );
    }

    @Test
    void eventLogTables() throws Exception {
        // The system log must show the server start and be sorted by the date column.
        waitFor( "eventlog.system", "{}", b -> b.contains( "\"ServerStarted\"" ) && b.contains( "\"sort\":{\"key\":\"statistics.entry.eventlog.date\"" ) );
        waitFor( "eventlog.security", "{\"statistics.entry.eventlog.event.filter\":\"Login\"}", b -> b.contains( "\"displayName\":\"admin\"" ) );
        // An event filter that matches nothing must leave admin out.
        assertTrue( !container( "eventlog.security", "{\"statistics.entry.eventlog.event.filter\":\"NoSuchEvent\"}" ).body().contains( "admin" ) );
        // The 400 answers come from the unknown-entry requests; the status filter must exclude 404
        // rows.
        waitFor( "eventlog.webserver.error", "{\"statistics.entry.eventlog.plugindispatcher.status.filter\":\"400\"}",
                 b -> b.contains( "/statistics/statistics_loadstatisticentrydetails" ) && !b.contains( "\"key\":\"404\"" ) );
    }

    @Test
    void embeddedPages() throws Exception {
        HttpResponse<String> page = TestHost.get( "/api/statistics/embedded/page/users" );
        assertEquals( 200, page.statusCode() );
        assertTrue( page.body().contains( "data-entryid=\"users\"" ) && page.body().contains( "/statistics/embeddedstatisticsapp.js" ), page.body() );
        // The entry id is HTML-escaped in the attribute, turning & into &amp;.
        assertTrue( TestHost.get( "/api/statistics/embedded/page/a&b" ).body().contains( "data-entryid=\"a&amp;b\"" ) );
        // The reload parameter is copied into data-reload.
        HttpResponse<String> entry = TestHost.get( "/api/statistics/embedded/entry/memory_chart?reload=5" );
        assertTrue( entry.body().contains( "data-datacontainerid=\"memory_chart\"" ) && entry.body().contains( "data-reload=\"5\"" ), entry.body() );
    }
}
