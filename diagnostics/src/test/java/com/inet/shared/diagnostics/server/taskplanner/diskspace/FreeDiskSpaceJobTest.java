/*
 * Checks parsing of megabyte thresholds and byte formatting, and the factory's validation messages
 * and summary. It then checks the working-directory condition with thresholds 1024 MB below and
 * above the current free space.
 */
package com.inet.shared.diagnostics.server.taskplanner.diskspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.inet.plugin.ServerPluginManager;
import com.inet.shared.diagnostics.server.taskplanner.diskspace.provider.WorkingDirectoryLocationProvider;
import com.inet.shared.diagnostics.shared.DiskSpaceLocationProvider;
import com.inet.taskplanner.server.api.error.ValidationException;
import com.inet.taskplanner.server.api.job.ConditionDefinition;
import com.inet.taskplanner.server.api.job.Job;
import com.inet.taskplanner.server.api.job.JobDefinition;

/**
 * Free-space thresholds: parsing in megabytes, the units shown, validation, and the condition around the real free space.
 */
public class FreeDiskSpaceJobTest {

    /**
     * The same key names the condition setting and the meta property of the result.
     */
    private static final String KEY = "diskspace.workingdirectory";

    @Test
    public void thresholdParsingAndUnits() {
        // 100 MB is 100 << 20 = 104,857,600 bytes, while a fraction or null parses to 0 instead of
        // throwing.
        assertEquals( 100L << 20, DiskSpaceResultContainer.parseMegabytes( "100" ) );
        assertEquals( 0, DiskSpaceResultContainer.parseMegabytes( "1.5" ) );
        assertEquals( 0, DiskSpaceResultContainer.parseMegabytes( null ) );
        // Below 1024 bytes the text is "Bytes" with a space, 1536 bytes gives 1.5KB, and TB is the
        // largest unit, so 2048 TB stays in TB.
        assertEquals( List.of( "512 Bytes", "1.5KB", "5GB", "2048TB" ),
                      List.of( DiskSpaceResultContainer.formatBytes( 512 ), DiskSpaceResultContainer.formatBytes( 1536 ),
                               DiskSpaceResultContainer.formatBytes( 5L << 30 ), DiskSpaceResultContainer.formatBytes( 2048L << 40 ) ) );
    }

    @Test
    public void validationAndCondition() throws Exception {
        ServerPluginManager.getInstance().register( DiskSpaceLocationProvider.class, new WorkingDirectoryLocationProvider() );
        DiskSpaceProviders.reset();
        FreeDiskSpaceJobFactory factory = new FreeDiskSpaceJobFactory();
        // A non-number gives two messages, since an invalid value also counts as no threshold.
        ValidationException e = assertThrows( ValidationException.class, () -> factory.create( definition( "abc" ), null ) );
        assertEquals( List.of( "The threshold for Working directory is not a whole number.", "Enter a threshold for at least one location." ),
                      e.getMessages() );
        // Entry 1 of the summary shows 2048 MB as 2GB.
        assertEquals( "2GB", factory.getSummary( definition( "2048" ) ).getEntries().get( 1 ).getValue() );

        File dir = new File( "" ).getAbsoluteFile();
        // Free space is taken as the smaller of free and usable, in MB. The 1024 MB margin absorbs
        // changes in free space while the test runs: a threshold below free space is not met, and
        // one above it is.
        long freeMb = Math.min( dir.getFreeSpace(), dir.getUsableSpace() ) >> 20;
        assertFalse( run( factory, freeMb - 1024 ) );
        assertTrue( run( factory, freeMb + 1024 ) );
    }

    private static boolean run( FreeDiskSpaceJobFactory factory, long thresholdMb ) throws Exception {
        Job job = factory.create( definition( String.valueOf( thresholdMb ) ), null );
        // execute runs before isConditionMet and fills the meta property text.
        assertTrue( job.execute().getMetaProperties().get( KEY ).startsWith( "Working directory: total " ) );
        return job.isConditionMet();
    }

    private static JobDefinition definition( String threshold ) {
        return new JobDefinition( Map.of(), new ConditionDefinition( Map.of( KEY, threshold ) ) );
    }
}
