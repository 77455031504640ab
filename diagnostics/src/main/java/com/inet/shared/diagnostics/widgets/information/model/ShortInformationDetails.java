/*
 * Holds a compact snapshot for the "information" diagnostic widget: current, max and cache memory
 * figures, VM uptime, a time string and a list of memory samples. Values are set only through
 * setters, and no getters are defined here.
 */
package com.inet.shared.diagnostics.widgets.information.model;

import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;

import java.util.ArrayList;

@SuppressWarnings("unused") // data structure
public class ShortInformationDetails extends DiagnosticWidgetDetails
{

    private long currentmemoryUsage;
    private long maxmemoryUsage;
    private long cachememoryUsage;
    private long vmUptime;
    private String time;
    private ArrayList<InformationDetails.Entry> memoryUsage = new ArrayList<>();


    public ShortInformationDetails()
    {
        super("information");
    }

    public void setCurrentMemoryUsage( long currentmemoryUsage ) {
        this.currentmemoryUsage = currentmemoryUsage;
    }

    public void setMaxMemoryUsage( long maxmemoryUsage ) {
        this.maxmemoryUsage = maxmemoryUsage;
    }

    public void setCacheMemoryUsage( long cachememoryUsage ) {
        this.cachememoryUsage = cachememoryUsage;
    }

    public void setVmUptime( long vmUptime ) {
        this.vmUptime = vmUptime;
    }

    public void setTime( String time ) {
        this.time = time;
    }

    /**
     * The given list replaces the default empty list as is, so later changes to the caller's list
     * show up here. Passing null leaves the field null.
     */
    public void setMemoryUsage( ArrayList<InformationDetails.Entry> memoryUsage ) {
        this.memoryUsage = memoryUsage;
    }

}
