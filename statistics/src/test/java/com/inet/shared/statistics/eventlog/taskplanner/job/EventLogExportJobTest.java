/*
 * Tests the task-planner job that exports an event log as CSV. The first test points the data
 * folder at a temporary directory and sets a small roll size, so five system events already spill
 * into zip archives. It registers the system log description so the factory can resolve "system",
 * then runs the export three times: the current file only, with archives, and with archives
 * compressed. The second test shows that an unknown log name fails at creation with a validation
 * message, and fails again at execution when the job is built directly.
 */
package com.inet.shared.statistics.eventlog.taskplanner.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

import com.inet.config.ConfigurationManager;
import com.inet.logging.EventLog;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.statistics.eventlog.EventLogDescription;
import com.inet.shared.statistics.eventlog.SystemEventLogDescription;
import com.inet.taskplanner.server.api.error.TaskExecutionException;
import com.inet.taskplanner.server.api.error.ValidationException;
import com.inet.taskplanner.server.api.job.JobDefinition;
import com.inet.taskplanner.server.api.result.FileResult;
import com.inet.taskplanner.server.api.result.ResultFlavor;

/**
 * Export of a rolled event log: the current file alone, with its archives, zipped; unknown log names refused.
 */
public class EventLogExportJobTest {

    private final EventLogExportJobFactory factory = new EventLogExportJobFactory();

    @Test
    public void exportWithArchivesAndCompression() throws Exception {
        Properties settings = new Properties();
        settings.setProperty( "data.folder", Files.createTempDirectory( "export" ).toString() );
        settings.setProperty( "eventlog.rollsize", "200" );
        ConfigurationManager.load( settings );
        // Without this registration the factory has no event log named "system" to export.
        ServerPluginManager.getInstance().register( EventLogDescription.class, new SystemEventLogDescription() );
        for( int i = 1; i <= 5; i++ ) {
            EventLog.write( "system", null, "", "ServerStarted", "m" + i, "" );
        }
        // The roll size took effect: at least one rolled system.*.zip archive exists next to the
        // current log.
        assertTrue( EventLog.getPath().list( ( d, n ) -> n.startsWith( "system." ) && n.endsWith( ".zip" ) ).length > 0 );

        List<String> current = export( "false", "false" );
        // The header starts with a byte order mark, and every column name is quoted except User
        // ID.
        assertEquals( "\uFEFF\"Date\",User ID,\"Account\",\"Event\",\"Message\"", current.get( 0 ) );
        // With the header counted, the current file alone holds one to four events, not all five.
        assertTrue( current.size() > 1 && current.size() < 6, current.toString() );
        // The newest message stays in the current file, and the fifth field is Message.
        assertEquals( "m5", current.get( current.size() - 1 ).split( "," )[4] );
        List<String> all = export( "true", "false" );
        // With archives included, all five events appear once each, oldest first.
        assertEquals( List.of( "m1", "m2", "m3", "m4", "m5" ), all.stream().skip( 1 ).map( l -> l.split( "," )[4] ).toList() );
        // Compressing changes only the container, so the CSV lines are identical.
        assertEquals( all, export( "true", "true" ) );
    }

    /** Runs the job; returns the lines of the CSV, read from the zip's only entry when compressed. */
    private List<String> export( String archives, String compress ) throws Exception {
        // The second argument of create and of JobDefinition is null here, and the CSV is the
        // first FILE result.
        FileResult file = (FileResult)factory.create( new JobDefinition( Map.of( "taskplanner.eventlog.export.type", "system", "taskplanner.eventlog.export.archives", archives,
                                                                                   "taskplanner.eventlog.export.compress", compress ), null ), null )
                                             .execute().getResults( ResultFlavor.FILE ).get( 0 );
        try( InputStream in = file.getFileContent() ) {
            if( !Boolean.parseBoolean( compress ) ) {
                assertEquals( List.of( "system.csv", "text/x-comma-separated-values" ), List.of( file.getFileName(), file.getFileContentType() ) );
                return new String( in.readAllBytes(), StandardCharsets.UTF_8 ).lines().toList();
            }
            assertEquals( List.of( "system.zip", "application/zip" ), List.of( file.getFileName(), file.getFileContentType() ) );
            // A compressed export is a zip that holds exactly one entry, system.csv, as the null
            // next entry below confirms.
            ZipInputStream zip = new ZipInputStream( in );
            ZipEntry entry = zip.getNextEntry();
            assertEquals( "system.csv", entry.getName() );
            List<String> lines = new String( zip.readAllBytes(), StandardCharsets.UTF_8 ).lines().toList();
            assertEquals( null, zip.getNextEntry() );
            return lines;
        }
    }

    @Test
    public void unknownEventLogRefused() {
        // The factory checks the log name when it creates the job and reports a single message.
        ValidationException e = assertThrows( ValidationException.class,
                                              () -> factory.create( new JobDefinition( Map.of( "taskplanner.eventlog.export.type", "nosuch" ), null ), null ) );
        assertEquals( List.of( "Select an event log." ), e.getMessages() );
        // Building the job directly skips the factory's check, so execution fails, wrapping the
        // ValidationException in a TaskExecutionException that names the log.
        TaskExecutionException run = assertThrows( TaskExecutionException.class, () -> new EventLogExportJob( "nosuch", false, false ).execute() );
        assertInstanceOf( ValidationException.class, run.getCause() );
        assertEquals( "The event log nosuch was not found.", run.getMessage() );
    }
}
