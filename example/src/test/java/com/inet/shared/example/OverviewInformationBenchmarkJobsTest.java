/*
 * Drives the diagnostics plug-in over HTTP against the shared TestHost as "admin" by posting JSON
 * to /diagnostics/<method> and reading each answer as a Gson map. call checks for status 200
 * before parsing, and number unwraps the numeric values Gson yields. The cases cover the widget
 * list, details and templates, the overview's short details, server information, the benchmarks,
 * and job listing and termination. The jobs case submits a job straight into JobManager, so it
 * relies on the host running in the same JVM as the test.
 */
package com.inet.shared.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.google.gson.Gson;
import com.inet.thread.job.manager.JobManager;

/**
 * End-to-end jobs of the overview, information, benchmark and jobs widgets of the diagnostics plug-in.
 */
class OverviewInformationBenchmarkJobsTest {

    /**
     * Asserts status 200 first, passing the body as the failure message so a server error is
     * shown, then parses the body into a raw Map.
     */
    private static Map<?, ?> call( String method, String json ) throws Exception {
        HttpResponse<String> resp = TestHost.post( "/diagnostics/" + method, json );
        assertEquals( 200, resp.statusCode(), resp.body() );
        return new Gson().fromJson( resp.body(), Map.class );
    }

    /**
     * Casting to Number accepts whatever numeric type Gson chose; a missing key fails with a
     * NullPointerException and a non-numeric value fails with a ClassCastException.
     */
    private static double number( Map<?, ?> map, String key ) {
        return ((Number)map.get( key )).doubleValue();
    }

    @Test
    void widgetDetailsAndTemplates() throws Exception {
        // Every widget named in the list must answer a detail request for its own key, with
        // dataMax 300 in the request.
        for( Object widget : (List<?>)call( "getWidgetList", "{}" ).get( "list" ) ) {
            Object key = ((Map<?, ?>)widget).get( "widgetKey" );
            assertEquals( key, call( "getWidgetDetail", "{\"widgetKey\":\"" + key + "\",\"dataMax\":300}" ).get( "widgetKey" ) );
        }
        // An unknown widget key yields 404 instead of an error body with 200.
        assertEquals( 404, TestHost.post( "/diagnostics/getWidgetDetail", "{\"widgetKey\":\"unknown\"}" ).statusCode() );
        HttpResponse<String> template = TestHost.get( "/diagnostics/getWidgetTemplate?widgetkey=jobs" );
        assertEquals( 200, template.statusCode() );
        // orElse("") turns a missing Content-Type header into a failed assertion instead of an
        // exception.
        assertTrue( template.headers().firstValue( "Content-Type" ).orElse( "" ).startsWith( "text/html" ) );
        assertEquals( 200, TestHost.get( "/diagnostics/getWidgetShortTemplate?widgetkey=information" ).statusCode() );
        assertEquals( 404, TestHost.get( "/diagnostics/getWidgetTemplate?widgetkey=unknown" ).statusCode() );
        assertEquals( 404, TestHost.get( "/diagnostics/getWidgetShortTemplate?widgetkey=unknown" ).statusCode() );
    }

    @Test
    void overviewHasShortDetails() throws Exception {
        List<?> list = (List<?>)call( "getWidgetDetail", "{\"widgetKey\":\"overview\"}" ).get( "shortDetailList" );
        assertEquals( List.of( "information", "logging", "jobs", "webservererror" ), list.stream().map( d -> ((Map<?, ?>)d).get( "widgetKey" ) ).toList() );
    }

    @Test
    void informationOfThisServer() throws Exception {
        Map<?, ?> info = call( "getWidgetDetail", "{\"widgetKey\":\"information\"}" );
        // The host runs in this JVM, so its working directory and max memory equal the test's own
        // values.
        assertEquals( System.getProperty( "user.dir" ), info.get( "workingDir" ) );
        assertEquals( TestHost.dataFolder.toUri().toString(), info.get( "persistenceURI" ) );
        assertEquals( Runtime.getRuntime().maxMemory(), number( info, "maxmemoryUsage" ) );
        assertFalse( ((List<?>)info.get( "memoryUsage" )).isEmpty() );
    }

    @Test
    void benchmarksMeasureThisMachine() throws Exception {
        double free = new File( System.getProperty( "user.dir" ) ).getFreeSpace();
        // Free space may change between the two reads, so 1% of it is allowed as slack; for
        // example, 50 GB free tolerates a 0.5 GB difference.
        assertEquals( free, number( call( "harddisk", "{}" ), "freeSpaceInBytes" ), free / 100 );
        assertTrue( number( call( "cpuspeed", "{}" ), "measuringValue" ) > 0 );
        assertTrue( number( call( "iospeed", "{}" ), "measuringValue" ) > 0 );
        assertEquals( "", call( "cpu", "{}" ).get( "message" ) );
        assertEquals( Runtime.getRuntime().maxMemory(), number( call( "memory", "{\"value\":0}" ), "max" ) );
        // Only the 200 status checked inside call is asserted for the upload of 1000 characters.
        call( "upload", "{\"data\":\"" + "x".repeat( 1000 ) + "\"}" );
        // A value of 64 yields a body of 64 × 1024 = 65536 characters.
        assertEquals( 65536, TestHost.post( "/diagnostics/download", "{\"value\":64}" ).body().length() );
        assertTrue( TestHost.get( "/diagnostics/getBenchmarkTaskTemplate?key=harddiskBenchmarkTask" ).body().contains( "benchmark" ) );
        // An unknown task key gives an empty body; the status is not checked.
        assertEquals( "", TestHost.get( "/diagnostics/getBenchmarkTaskTemplate?key=unknown" ).body() );
    }

    @Test
    @Timeout( 60 )
    void jobsListedAndTerminated() throws Exception {
        HttpResponse<String> run = TestHost.post( "/taskplanner", "{\"job\":\"freediskspace\",\"condition\":{\"diskspace.workingdirectory\":\"1\"}}" );
        assertEquals( 200, run.statusCode(), run.body() );
        // the cache is not on disk here, so it is no location
        assertFalse( run.body().contains( "diskspace.cache" ), run.body() );
        // The job sleeps 60 s so it is still running while listed; the @Timeout of 60 s bounds the
        // whole case, including the poll below.
        Future<Object> longJob = JobManager.instance().submit( "long test job", null, "admin", () -> {
            Thread.sleep( 60_000 );
            return null;
        } );
        List<?> jobs;
        // Polls every 20 ms until the long job shows as STARTED; only the timeout ends the loop if
        // it never does.
        while( !states( jobs = (List<?>)call( "getWidgetDetail", "{\"widgetKey\":\"jobs\"}" ).get( "entries" ) ).contains( "long test job STARTED" ) ) {
            Thread.sleep( 20 );
        }
        assertTrue( states( jobs ).contains( "freediskspace FINISHED" ), jobs::toString );
        // Terminating an unknown id leaves the job states unchanged; the body is a bare JSON
        // string literal.
        assertEquals( states( jobs ), states( (List<?>)call( "terminateJob", "\"unknown id\"" ).get( "entries" ) ) );
        // findFirst().get() cannot fail here, because the loop above only ends once the long job
        // is listed.
        String id = (String)jobs.stream().map( j -> (Map<?, ?>)j ).filter( j -> "long test job".equals( j.get( "name" ) ) ).findFirst().get().get( "id" );
        assertTrue( states( (List<?>)call( "terminateJob", '"' + id + '"' ).get( "entries" ) ).contains( "long test job FINISHED" ) );
    }

    /** @return "name STATE" of each job */
    private static List<String> states( List<?> jobs ) {
        // An entry without a name or state contributes the text "null" for it.
        return jobs.stream().map( j -> (Map<?, ?>)j ).map( j -> j.get( "name" ) + " " + j.get( "state" ) ).toList();
    }
}
