/*
 * Checks that the data kept by a backup manager's memories survives a stop and a fresh start. A
 * first manager gets a finished-jobs list and a memory sampler, is started, records one job and
 * waits for a sample, then stops. Stopping must leave a non-empty backup zip in the configured
 * data folder. A second manager with new, empty memories is never started, so everything it
 * returns must come from loading that zip. In both halves the test registers the memories before
 * calling loadBackup, and the first manager loads before it starts.
 */
package com.inet.shared.statistics.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.inet.config.ConfigurationManager;
import com.inet.id.GUID;
import com.inet.shared.statistics.server.entries.jobs.LastFinishedJobs;
import com.inet.shared.statistics.server.entries.memory.MemoryDetailsEntry;
import com.inet.shared.statistics.server.entries.memory.MemoryLoadStatistics;
import com.inet.thread.job.JobInfo;
import com.inet.thread.job.ManageableJobState;

/**
 * The memories are written to the backup on stop and are there again after a new start.
 */
public class StatisticsBackupManagerTest {

    @Test
    @SuppressWarnings( "unchecked" )
    public void backupWrittenAndLoaded() throws Exception {
        // A fresh temporary folder, set as data.folder, means the backup zip asserted below can
        // only have been written by this run.
        Path folder = Files.createTempDirectory( "backup" );
        Properties settings = new Properties();
        settings.setProperty( "data.folder", folder.toString() );
        // load copies the settings into a new current configuration and then hands the new values
        // to every live ConfigValue, so data.folder is in effect before the managers are built.
        ConfigurationManager.load( settings );

        StatisticsBackupManager first = new StatisticsBackupManager();
        LastFinishedJobs jobs = new LastFinishedJobs();
        MemoryLoadStatistics memory = new MemoryLoadStatistics( 10000 );
        first.registerMemory( jobs );
        first.registerMemory( memory );
        first.loadBackup();
        first.start();
        // Only the name "export" and the user "ann" are checked later, as the string "export/ann".
        jobs.jobDone( new JobInfo( "1", "export", ManageableJobState.FINISHED, 100, 1000, 5, GUID.generateNew(), "ann", 0, "here", null ) );
        // Polls at most 250 times with 20 ms pauses, about 5 seconds in all, and stops as soon as
        // the sampler holds one entry; without a sample taken while running, the check on the
        // first loaded sample would fail.
        for( int i = 0; i < 250 && ((List<?>)first.getMemoryData( memory )).isEmpty(); i++ ) {
            Thread.sleep( 20 );
        }
        first.stop();
        assertTrue( Files.size( folder.resolve( ".cr_statisticsPluginBackup.zip" ) ) > 0 );

        // New memory objects, so the job and samples asserted below can only come from the backup.
        StatisticsBackupManager second = new StatisticsBackupManager();
        LastFinishedJobs jobs2 = new LastFinishedJobs();
        MemoryLoadStatistics memory2 = new MemoryLoadStatistics( 10000 );
        second.registerMemory( jobs2 );
        second.registerMemory( memory2 );
        second.loadBackup();
        List<JobInfo> loadedJobs = (List<JobInfo>)second.getMemoryData( jobs2 );
        assertEquals( List.of( "export/ann" ), loadedJobs.stream().map( j -> j.getName() + "/" + j.getUserName() ).toList() );
        List<MemoryDetailsEntry> samples = (List<MemoryDetailsEntry>)second.getMemoryData( memory2 );
        // the sample taken while running, then zero points marking the time offline
        assertTrue( samples.get( 0 ).getUsed() > 0, samples.toString() );
        // The newest sample must be a zero point, while the oldest above must show memory in use.
        assertEquals( 0, samples.get( samples.size() - 1 ).getUsed() );
    }
}
