package com.inet.shared.diagnostics.widgets.jobs.model;

import com.inet.annotations.JsonData;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;

/**
 * Class for holding the job information
 */
@JsonData
public class JobsShortDetails extends DiagnosticWidgetDetails
{

    private int runningJobs;

    private int waitingJobs;

    /**
     * Create a new object with the constant widget id 'jobs'.
     *
     * @param runningJobs the number of active jobs
     * @param waitingJobs the number of waiting jobs
     */
    public JobsShortDetails( int runningJobs, int waitingJobs )
    {
        // Same id as JobsDetails and JobsDiagnosticsWidget.KEY. Both counts are stored unchecked.
        super( "jobs" );
        this.runningJobs = runningJobs;
        this.waitingJobs = waitingJobs;
    }
}
