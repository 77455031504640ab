/*
 * Checks the running and waiting counts that JobsDiagnosticsWidget reports for live JobManager
 * jobs. First the data folder is pointed at a temporary directory, and only then is the widget
 * created. Three jobs block on one latch. The test polls until two of them are STARTED and reads
 * the counts as JSON. It then opens the latch, waits for every job and reads the counts again.
 */
package com.inet.shared.diagnostics.widgets.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.inet.config.ConfigurationManager;
import com.inet.lib.json.Json;
import com.inet.thread.job.ManageableJobState;
import com.inet.thread.job.manager.JobManager;

/**
 * The short details count started jobs as running and queued ones as waiting; finished jobs count in neither.
 */
public class JobsDiagnosticsWidgetTest {

    @Test
    @Timeout( 60 )
    public void runningAndWaitingCounts( @TempDir( cleanup = CleanupMode.NEVER ) Path data ) throws Exception {
        Properties settings = new Properties();
        settings.setProperty( "data.folder", data.toString() );
        ConfigurationManager.load( settings );
        JobsDiagnosticsWidget widget = new JobsDiagnosticsWidget();
        CountDownLatch release = new CountDownLatch( 1 );
        List<Future<Boolean>> jobs = new ArrayList<>();
        // the stand-in runs two jobs at a time, so the third one waits
        for( int i = 0; i < 3; i++ ) {
            // Each job waits on the shared latch for at most one minute and returns whether the
            // latch opened in that time.
            jobs.add( JobManager.instance().submit( "test job " + i, null, "test", () -> release.await( 1, TimeUnit.MINUTES ) ) );
        }
        // Polling rather than a fixed sleep ensures the counts are read only once two jobs have
        // really started. Reading earlier could report fewer running and more waiting jobs.
        while( JobManager.instance().informationAboutJobs().stream().filter( j -> j.getState() == ManageableJobState.STARTED ).count() < 2 ) {
            Thread.sleep( 10 );
        }
        String counts = new Json().toJson( widget.getWidgetShortDetails() );
        // The text match relies on runningJobs coming directly before waitingJobs in the JSON.
        assertTrue( counts.contains( "\"runningJobs\":2,\"waitingJobs\":1" ), counts );
        release.countDown();
        for( Future<Boolean> job : jobs ) {
            // Waiting on every future ensures the second reading cannot still see a job that is
            // finishing.
            job.get();
        }
        counts = new Json().toJson( widget.getWidgetShortDetails() );
        assertTrue( counts.contains( "\"runningJobs\":0,\"waitingJobs\":0" ), counts );
    }
}
