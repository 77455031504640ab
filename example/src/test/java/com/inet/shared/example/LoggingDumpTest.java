/*
 * End-to-end tests of the logging and dump widgets through the example host. post calls a
 * diagnostics method and requires 200. failingCall provokes a 500 whose error lands in the server
 * log. download fetches raw bytes with basic authentication. logFile starts the host and returns
 * the log inside its data folder. Together they check widget details, log paging and filters,
 * filter options, log and archive download, and the three dump extensions.
 */
package com.inet.shared.example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.inet.config.ConfigurationManager;
import com.inet.logging.LogManager;

/**
 * End-to-end jobs of the logging and dump widgets of the diagnostics plug-in.
 */
class LoggingDumpTest {

    private static Map<?, ?> post( String method, String json ) throws Exception {
        HttpResponse<String> resp = TestHost.post( "/diagnostics/" + method, json );
        // The body is shown when the status is not 200.
        assertEquals( 200, resp.statusCode(), resp.body() );
        return new Gson().fromJson( resp.body(), Map.class );
    }

    /** A harmless mistake: an unknown date range fails with 500 and the host logs it as an error. */
    private static void failingCall( String range ) throws Exception {
        // The unknown range makes the call fail. The logged error contains the range text, so
        // later searches can find it.
        assertEquals( 500, TestHost.post( "/diagnostics/getLogData", "{\"date\":\"" + range + "\"}" ).statusCode() );
    }

    private static byte[] download( String path ) throws Exception {
        // Basic authentication as "admin" with the password "x".
        String auth = Base64.getEncoder().encodeToString( "admin:x".getBytes( StandardCharsets.UTF_8 ) );
        HttpRequest req = HttpRequest.newBuilder( URI.create( "http://localhost:" + TestHost.port() + path ) ).header( "Authorization", "Basic " + auth ).build();
        HttpResponse<byte[]> resp = HttpClient.newHttpClient().send( req, HttpResponse.BodyHandlers.ofByteArray() );
        assertEquals( 200, resp.statusCode() );
        return resp.body();
    }

    private static Path logFile() throws Exception {
        // Calling port first ensures the host is running before the path inside its data folder is
        // used.
        TestHost.port();
        return TestHost.dataFolder.resolve( "logs/server.log" );
    }

    @Test
    void detailsListLogFileAndRolledArchive() throws Exception {
        Path log = logFile();
        // A message as long as the roll size fills the log, so the log rolls into a zip archive.
        long rollSize = Long.parseLong( ConfigurationManager.getInstance().getCurrent().get( "log.rollsize" ) );
        LogManager.getLogger( "LoggingDumpTest" ).info( "x".repeat( (int)rollSize ) );
        LogManager.getLogger( "LoggingDumpTest" ).info( "rolled twice" );
        Map<?, ?> details = post( "getWidgetDetail", "{\"widgetKey\":\"logging\"}" );
        assertEquals( log.toAbsolutePath().toString(), details.get( "logfileLocation" ) );
        List<?> archives = (List<?>)details.get( "archivedFiles" );
        // The last archive in the list is the one checked.
        String name = (String)((Map<?, ?>)archives.get( archives.size() - 1 )).get( "name" );
        // Archive names have the form "server.log.N.zip".
        assertTrue( name.matches( "server\\.log\\.\\d+\\.zip" ), name );
        try( ZipFile zip = new ZipFile( log.resolveSibling( name ).toFile() ) ) {
            byte[] entry = zip.getInputStream( zip.entries().nextElement() ).readAllBytes();
            // Downloading an archive by name returns the bytes of its first entry, unpacked.
            assertArrayEquals( entry, download( "/diagnostics/logfile?archiveFile=" + name ) );
        }
    }

    @Test
    void overviewCountsTheError() throws Exception {
        // An error is provoked first, so the overview has one to count.
        failingCall( "NO_SUCH_RANGE" );
        List<?> shorts = (List<?>)post( "getWidgetDetail", "{\"widgetKey\":\"overview\"}" ).get( "shortDetailList" );
        Map<?, ?> logging = (Map<?, ?>)shorts.stream().filter( s -> "logging".equals( ((Map<?, ?>)s).get( "widgetKey" ) ) ).findFirst().get();
        assertEquals( true, logging.get( "hasLogfile" ) );
        // Other tests add errors too, so only at least one is required.
        assertTrue( ((Number)logging.get( "errorCount" )).intValue() >= 1 );
        assertTrue( ((String)logging.get( "lastErrorMsg" )).contains( ",ERROR," ), logging.toString() );
        List<?> dates = (List<?>)logging.get( "errorDates" );
        // The last error date must lie within the past minute.
        assertTrue( System.currentTimeMillis() - ((Number)dates.get( dates.size() - 1 )).longValue() < 60000, dates.toString() );
    }

    @Test
    void logDataPagesAndFilters() throws Exception {
        failingCall( "FIRST_MISTAKE" );
        failingCall( "SECOND_MISTAKE" );
        // With one line per page and only ERROR lines, the first page holds the newest error.
        Map<?, ?> page = post( "getLogData", "{\"levels\":[\"ERROR\"],\"maxLineNum\":1}" );
        // That newest error comes from the WebServer module and mentions getLogData.
        assertTrue( ((List<?>)page.get( "data" )).get( 0 ).toString().matches( "\\[WebServer,ERROR,.*getLogData" ), page.toString() );
        long offset = ((Number)page.get( "offset" )).longValue();
        Map<?, ?> next = post( "getLogData", "{\"levels\":[\"ERROR\"],\"maxLineNum\":1,\"offset\":" + offset + "}" );
        assertEquals( 1, ((List<?>)next.get( "data" )).size() );
        // The next page's offset is smaller, moving toward the start of the file.
        assertTrue( ((Number)next.get( "offset" )).longValue() < offset );
        // The lowercase filter finds the uppercase text, so word matching ignores case.
        List<?> hits = (List<?>)post( "getLogData", "{\"filter\":\"second_mistake\",\"maxLineNum\":50}" ).get( "data" );
        assertTrue( hits.stream().anyMatch( l -> l.toString().startsWith( "log_highlight" ) && l.toString().contains( "SECOND_MISTAKE" ) ), hits.toString() );
        // Lines that mention only the first mistake must not be highlighted.
        assertTrue( hits.stream().noneMatch( l -> l.toString().contains( "FIRST_MISTAKE" ) && l.toString().startsWith( "log_highlight" ) ) );
    }

    @Test
    void filterOptionsListModules() throws Exception {
        failingCall( "NO_SUCH_RANGE" );
        Map<?, ?> options = post( "loadFilterOptions", "{\"data\":\"\"}" );
        // The modules found in the log appear as "filterSources" and include WebServer after the
        // failing call.
        assertTrue( ((List<?>)options.get( "filterSources" )).contains( "WebServer" ), options.toString() );
        assertTrue( ((List<?>)options.get( "filterLevels" )).contains( "ERROR" ) );
    }

    @Test
    void downloadsTheLogFile() throws Exception {
        failingCall( "NO_SUCH_RANGE" );
        byte[] body = download( "/diagnostics/logfile" );
        // The log may grow after the download, so only the downloaded length of the file is
        // compared.
        assertArrayEquals( Arrays.copyOf( Files.readAllBytes( logFile() ), body.length ), body ); // later lines may follow
        // An archive name containing "../" segments is answered with 400.
        assertEquals( 400, TestHost.get( "/diagnostics/logfile?archiveFile=../../host.properties" ).statusCode() );
    }

    @Test
    void dumpDetailsListExtensions() throws Exception {
        List<?> extensions = (List<?>)post( "getWidgetDetail", "{\"widgetKey\":\"heapdump\"}" ).get( "extensions" );
        // The dump widget lists exactly these three extensions, in this order.
        assertEquals( List.of( "heapdump", "sessiondump", "threaddump" ), extensions.stream().map( e -> ((Map<?, ?>)e).get( "key" ) ).toList() );
    }

    @Test
    void heapDumpIsZipped() throws Exception {
        // The body is the JSON string "heapdump".
        assertEquals( 200, TestHost.post( "/diagnostics/generateDump", "\"heapdump\"" ).statusCode() );
        try( ZipInputStream zip = new ZipInputStream( new ByteArrayInputStream( download( "/diagnostics/getDump?key=heapdump" ) ) ) ) {
            String name = zip.getNextEntry().getName();
            // Depending on the JVM, the dump is an .hprof or a .phd file, and either is accepted.
            assertTrue( name.endsWith( ".hprof" ) || name.endsWith( ".phd" ), name );
            // The entry must hold more than 1000 bytes.
            assertTrue( zip.readAllBytes().length > 1000 );
        }
    }

    @Test
    void threadAndSessionDumps() throws Exception {
        String threads = TestHost.get( "/diagnostics/getDump?key=threaddump" ).body();
        // The thread dump names the test thread in quotes.
        assertTrue( threads.contains( "\"" + Thread.currentThread().getName() + "\"" ), threads );
        String sessions = TestHost.get( "/diagnostics/getDump?key=sessiondump" ).body();
        // The session dump lists the admin session.
        assertTrue( sessions.contains( "login = admin" ), sessions );
    }
}
