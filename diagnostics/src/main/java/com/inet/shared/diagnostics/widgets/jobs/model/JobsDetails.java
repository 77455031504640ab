package com.inet.shared.diagnostics.widgets.jobs.model;

import com.inet.annotations.JsonData;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;
import com.inet.thread.job.JobInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for holding the job information
 */
@JsonData
public class JobsDetails extends DiagnosticWidgetDetails
{

    private List<JobInfo> entries = new ArrayList<>();

    /**
     * Create a new object with the constant widget id 'jobs'.
     * 
     * @param jobsInfo a list with job information
     */
    public JobsDetails( List<JobInfo> jobsInfo )
    {
        super( "jobs" );
        // Always replaces the initial empty list with the given reference, so a null argument
        // leaves entries null.
        this.entries = jobsInfo;
    }

}
