/*
 * Provides the "jobs" diagnostics widget. Full details wrap the job list that JobManager reports
 * at call time, and short details reduce that same list to two counters. The widget also offers
 * one service method, TerminateJobMethod, which holds a reference to this widget so that after
 * terminating a job it can rebuild the full list through getWidgetDetails. The HTML template, the
 * short template and the script are loaded as class resources.
 */
package com.inet.shared.diagnostics.widgets.jobs;

import com.inet.annotations.InternalApi;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.DiagnosticsWidgetProvider;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidget;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;
import com.inet.shared.diagnostics.widgets.jobs.model.JobsDetails;
import com.inet.shared.diagnostics.widgets.jobs.model.JobsShortDetails;
import com.inet.thread.job.JobInfo;
import com.inet.thread.job.manager.JobManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation for a diagnostic widget to show the jobs.
 */
@InternalApi
public class JobsDiagnosticsWidget implements DiagnosticsWidgetProvider
{
    /**
     * The id of the widget
     */
    public static final String KEY = "jobs";

    @Override
    public DiagnosticWidget getWidgetBean()
    {
        return new DiagnosticWidget( KEY, "stat_jobs" );
    }

    /**
     * @return a new {@link JobsDetails}
     */
    @Override
    public JobsDetails getWidgetDetails()
    {
        // A fresh JobsDetails is built on every call. TerminateJobMethod relies on this to return
        // the list as it stands after the termination.
        return new JobsDetails( JobManager.instance().informationAboutJobs() );
    }

    /**
     * @return get a new {@link JobsShortDetails}
     */
    @Override
    public DiagnosticWidgetDetails getWidgetShortDetails()
    {
        // Both counters start at zero, so an empty job list yields JobsShortDetails(0, 0).
        int runningJobs = 0;
        int waitingJobs = 0;
        for( JobInfo job : JobManager.instance().informationAboutJobs() )
        {
            // PAUSING, STARTED, STARTING and TERMINATING count as running; PAUSED and READY count
            // as waiting. Every other state falls to default and is counted in neither. For
            // example, jobs in the states STARTED, READY and TERMINATING give running 2 and
            // waiting 1.
            switch( job.getState() )
            {
                case PAUSING :
                case STARTED :
                case STARTING :
                case TERMINATING :
                    runningJobs++;
                    break;
                case PAUSED :
                case READY :
                    waitingJobs++;
                    break;

                default :
                    break;
            }
        }
        return new JobsShortDetails( runningJobs, waitingJobs );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ServiceMethod> getServiceMethods()
    {
        ArrayList<ServiceMethod> list = new ArrayList<>();
        // The widget passes itself so the terminate method can reuse getWidgetDetails for its
        // reply.
        list.add( new TerminateJobMethod( this ) );
        return list;
    }

    @Override
    public URL[] getWidgetJSPath()
    {
        // getResource resolves the path relative to the package of the runtime class and returns
        // null when the resource is missing.
        return new URL[]{ getClass().getResource( "resources/jobs.js" )};
    }

    @Override
    public URL[] getWidgetCSSPath()
    {
        // The widget supplies no stylesheet of its own.
        return null;
    }

    @Override
    public URL getTemplateUrl()
    {
        return getClass().getResource( "resources/jobs.html" );
    }

    @Override
    public URL getShortTemplateUrl()
    {
        return getClass().getResource( "resources/short.html" );
    }

    @Override
    public int getSortPriority()
    {
        return 58;
    }
}
