package com.inet.shared.diagnostics.widgets.webserver.model;

import com.inet.annotations.JsonData;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;
import com.inet.shared.diagnostics.widgets.webserver.PluginDispatcherEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Data class which will be exported as JSON.
 */
@JsonData
public class PluginDispatcherEventFullDetails extends DiagnosticWidgetDetails
{
    /**
     * contains the different exception-types and - count.
     */
    private Map<String, AtomicInteger> overview;

    /**
     * contains the error entries for the chart.
     */
    private List<PluginDispatcherEventEntry> errorDetails;

    /**
     * contains the details of the latest servlet-errors.
     */
    private List<PluginDispatcherEvent> latestEvents;

    /**
     * This is the constructor of the class.
     *
     * @param overview      Map with the exception overview.
     * @param errorDetails  List with error-details for the chart.
     * @param latestEvents  List with the latest servlet-events.
     */
    public PluginDispatcherEventFullDetails( Map<String, AtomicInteger> overview,
                                             List<PluginDispatcherEventEntry> errorDetails,
                                             List<PluginDispatcherEvent> latestEvents )
    {
        // This is the same widget key as PluginDispatcherEventShortDetails, so the short and full
        // views describe one widget; keep the two strings in step.
        super( "webservererror" );
        // The collections are stored as passed, not copied, so later changes by the caller,
        // including AtomicInteger increments, appear in this object.
        this.overview = overview;
        this.errorDetails = errorDetails;
        this.latestEvents = latestEvents;
    }

    /**
     * This method returns the overview of the different error-types.
     *
     * @return overview of the servlet-errors.
     */
    public Map<String, AtomicInteger> getOverview()
    {
        // Returns the stored map itself, so changes made through it alter this object's data.
        return overview;
    }

    /**
     * This method returns the detailed error-list.
     *
     * @return detailed error-list.
     */
    public List<PluginDispatcherEventEntry> getErrorDetails()
    {
        return errorDetails;
    }

    /**
     * This method returns the latest servlet-events.
     *
     * @return all latest events.
     */
    public List<PluginDispatcherEvent> getLatestEvents()
    {
        return latestEvents;
    }
}
