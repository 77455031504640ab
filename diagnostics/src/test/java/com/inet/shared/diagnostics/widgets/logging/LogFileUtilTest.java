/*
 * Tests LogFileUtil and both line readers against a small log that is rewritten before each test.
 * writeLog points "log.file" into a temporary folder and sets the date format that line uses. It
 * writes four entries dated 120, 10, 5 and 1 minutes back, with a stack-trace line after the error
 * and a final newline. readLogfile fills pages from the end of the file backwards, but each page
 * keeps file order. The offset a page returns is where the next, older page begins.
 */
package com.inet.shared.diagnostics.widgets.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.inet.config.ConfigurationManager;
import com.inet.lib.json.Json;
import com.inet.shared.diagnostics.widgets.logging.model.FilterOptions.TimeRange;
import com.inet.shared.diagnostics.widgets.logging.model.LogfileData;

/**
 * Reading the log backwards: the line reader at chunk borders, the filters, paging and archive names.
 */
public class LogFileUtilTest {

    /**
     * The folder is kept after the test, not deleted.
     */
    @TempDir( cleanup = CleanupMode.NEVER )
    Path dir;

    /**
     * The file LogFileUtil resolves from "log.file", assigned again before each test.
     */
    File log;

    /**
     * The complete text of the four entries, so that assertions can compare whole lines.
     */
    String started, failed, slow, done;

    @BeforeEach
    void writeLog() throws Exception {
        Properties settings = new Properties();
        settings.setProperty( "log.file", dir.resolve( "logs/server.log" ).toString() );
        // This must be the same pattern that line formats with, or the entry times could not be
        // read back.
        settings.setProperty( "log.dateformat", "yyyy-MM-dd HH:mm:ss.SSS" );
        ConfigurationManager.load( settings );
        log = LogFileUtil.getLogFile();
        log.getParentFile().mkdirs();
        started = line( "Web,INFO", 120, "main] server started" );
        failed = line( "Web,ERROR", 10, "qtp-1] request Failed badly" );
        slow = line( "Db,WARN", 5, "qtp-2] slow query" );
        done = line( "Db,INFO", 1, "main] done" );
        // The continuation line has no bracketed fields. The trailing newline makes the reader see
        // one more, empty line at the end.
        Files.writeString( log.toPath(), String.join( "\n", started, failed, "\tat x.Y.z", slow, done ) + "\n" );
    }

    /**
     * Builds "[module,level,time,rest". For example, ("Db,WARN", 5, "qtp-2] slow query") gives the
     * time five minutes before now, then the thread and the message.
     */
    private static String line( String moduleLevel, int minutesAgo, String rest ) {
        return "[" + moduleLevel + "," + new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" ).format( new Date( System.currentTimeMillis() - minutesAgo * 60000L ) ) + "," + rest;
    }

    /** Module names go into the "sources" slot, as every caller passes them. */
    private List<String> read( String words, String[] modules, String[] levels, String[] threads, TimeRange range ) throws Exception {
        // Reads up to 100 lines from offset 0, which starts at the end of the file. That covers
        // the whole test log.
        return LogFileUtil.readLogfile( log, 100, words, modules, levels, threads, range, 0 ).getData();
    }

    @Test
    void lineBreakAtChunkStartEndsTheLine() throws Exception {
        // Together with "AAAA\n", the file is 8196 bytes, so the only line break sits 8191 bytes
        // before the end.
        String b = "B".repeat( 8191 );
        Files.writeString( log.toPath(), "AAAA\n" + b );
        try( LogLineReader reader = new LogLineReader( log, "UTF-8", 0 ) ) {
            // The reader returns lines from last to first: the long line whole, then "AAAA", then
            // null once the start is reached.
            assertEquals( b, reader.readLine() );
            assertEquals( "AAAA", reader.readLine() );
            assertNull( reader.readLine() );
        }
        try( ReverseLineReader reader = new ReverseLineReader( log, "UTF-8", 0 ) ) {
            assertEquals( List.of( b, "AAAA" ), List.of( reader.readLine(), reader.readLine() ) );
        }
        // An empty line between the two must come back as "" rather than being dropped or merged
        // with a neighbour.
        Files.writeString( log.toPath(), "AAAA\n\n" + b );
        try( LogLineReader reader = new LogLineReader( log, "UTF-8", 0 ) ) {
            assertEquals( List.of( b, "", "AAAA" ), List.of( reader.readLine(), reader.readLine(), reader.readLine() ) );
        }
        try( ReverseLineReader reader = new ReverseLineReader( log, "UTF-8", 0 ) ) {
            assertEquals( List.of( b, "", "AAAA" ), List.of( reader.readLine(), reader.readLine(), reader.readLine() ) );
        }
    }

    @Test
    void errorDatesKeepTheirYear() throws Exception {
        // The entry lies 400 days back, 400 × 24 × 60 minutes. Its error date stays more than 300
        // days old only if the parsed time keeps its own year.
        Files.writeString( log.toPath(), line( "Web,ERROR", 400 * 24 * 60, "main] old error" ) + "\n" + failed + "\n" );
        assertTrue( LogFileUtil.readShortDetails( log ).getErrorDates()[0] < System.currentTimeMillis() - 300 * 86_400_000L );
    }

    @Test
    void filters() throws Exception {
        // The level, module and thread filters each test a bracketed field. The stack-trace line
        // has none, so it is not returned with these filters.
        assertEquals( List.of( failed ), read( "", null, new String[]{ "ERROR" }, null, null ) );
        assertEquals( List.of( slow, done ), read( "", new String[]{ "Db" }, null, null, null ) );
        assertEquals( List.of( started, done ), read( "", null, null, new String[]{ "main" }, null ) );
        // LAST_HOUR drops the 120-minute-old entry. It keeps the newer entries, the trace line and
        // the empty last line.
        assertEquals( List.of( failed, "\tat x.Y.z", slow, done, "" ), read( "", null, null, null, TimeRange.LAST_HOUR ) );
        // Both words match regardless of case and order. Matching lines get the "log_highlight"
        // prefix, the others "log_shadegray", and exactly one line is highlighted.
        List<String> hits = read( "failed REQUEST", null, null, null, null );
        assertTrue( hits.contains( "log_highlight" + failed ), hits.toString() );
        assertTrue( hits.contains( "log_shadegray" + started ), hits.toString() );
        assertEquals( 1, hits.stream().filter( l -> l.startsWith( "log_highlight" ) ).count() );
    }

    @Test
    void pagesByOffset() throws Exception {
        // With two lines per page and offset 0, the first page holds the newest entry and the
        // empty line after the final newline.
        LogfileData page = LogFileUtil.readLogfile( log, 2, "", null, null, null, null, 0 );
        assertEquals( List.of( done, "" ), page.getData() );
        // Passing back the offset of the previous page moves one page further toward the start of
        // the file.
        page = LogFileUtil.readLogfile( log, 2, "", null, null, null, null, offset( page ) );
        assertEquals( List.of( "\tat x.Y.z", slow ), page.getData() );
        page = LogFileUtil.readLogfile( log, 2, "", null, null, null, null, offset( page ) );
        assertEquals( List.of( started, failed ), page.getData() );
        // Once the first line has been read, the returned offset is zero or below, meaning nothing
        // older is left.
        assertTrue( offset( page ) <= 0 );
    }

    /**
     * The offset is taken from the page's JSON form, read back as a map entry.
     */
    private static long offset( LogfileData page ) {
        return ((Number)new Json().fromJson( new Json().toJson( page ), Map.class ).get( "offset" )).longValue();
    }

    @Test
    void archiveNamesStayInTheLogFolder() {
        // A plain archive name resolves inside the folder of the log file.
        assertEquals( new File( log.getParentFile(), "server.log.1.zip" ), LogFileUtil.resolveLogFile( "server.log.1.zip" ) );
        // Leading "../" segments are dropped, so only the last name is kept and the file stays in
        // the log folder.
        assertEquals( new File( log.getParentFile(), "passwd" ), LogFileUtil.resolveLogFile( "../../etc/passwd" ) );
        // An empty name is refused with IllegalArgumentException.
        assertThrows( IllegalArgumentException.class, () -> LogFileUtil.resolveLogFile( "" ) );
    }
}
