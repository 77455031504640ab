package com.inet.shared.diagnostics.widgets.jobs;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.widgets.jobs.model.JobsDetails;
import com.inet.thread.job.manager.JobManager;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Jobs widget service method to terminate a job.
 */
public class TerminateJobMethod extends ServiceMethod<String, JobsDetails>
{

    /**
     * Used only to rebuild the job list after a termination.
     */
    private JobsDiagnosticsWidget widget;

    /**
     * Create new service.
     *
     * @param widget the widget to get the new job list from
     */
    public TerminateJobMethod( JobsDiagnosticsWidget widget )
    {
        this.widget = widget;
    }

    /**
     * Terminate the job.
     *
     * @param request the servlet request
     * @param response the servlet response
     * @param jobId the job to terminate
     * @return the new job list
     * @throws IOException if an I/O error occurs
     */
    public JobsDetails terminateJob( HttpServletRequest request, HttpServletResponse response, String jobId )
            throws IOException
    {
        // Terminates first and then reads the list, so the returned list reflects the state after
        // the call. Request and response are not used.
        JobManager.instance().terminateJob( jobId );
        return widget.getWidgetDetails();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
        return "terminateJob";
    }

    @Override
    public short getMethodType()
    {
        // Same type as getLogData and loadFilterOptions, which also return JSON data; the log
        // download uses 2.
        return 1;
    }

    @Override
    public JobsDetails invoke( HttpServletRequest request, HttpServletResponse response, String methodParam )
            throws IOException
    {
        return terminateJob( request, response, methodParam );
    }

}
