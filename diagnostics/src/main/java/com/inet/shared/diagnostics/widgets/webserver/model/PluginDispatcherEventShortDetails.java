package com.inet.shared.diagnostics.widgets.webserver.model;

import com.inet.annotations.JsonData;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Data class which will be exported as JSON.
 */
@JsonData
public class PluginDispatcherEventShortDetails extends DiagnosticWidgetDetails
{
    /**
     * contains the different exception-types and - count.
     */
    private Map<String, AtomicInteger> details;

    /**
     * This is the constructor of the class.
     *
     * @param details       Map with the exception overview.
     */
    public PluginDispatcherEventShortDetails( Map<String, AtomicInteger> details )
    {
        // This must match the key in PluginDispatcherEventFullDetails so both detail levels belong
        // to one widget.
        super( "webservererror" );
        // The map is kept as passed, so its counters stay shared with the caller.
        this.details = details;
    }

    /**
     * This method returns the overview of the different error-types.
     *
     * @return overview of the servlet-errors.
     */
    public Map<String, AtomicInteger> getDetails()
    {
        return details;
    }
}
