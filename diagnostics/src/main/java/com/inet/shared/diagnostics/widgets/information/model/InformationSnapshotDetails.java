package com.inet.shared.diagnostics.widgets.information.model;

import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;

import java.util.ArrayList;

/**
 * Details object
 *
 */
@SuppressWarnings({"PMD.AvoidFieldNameMatchingMethodName", "PMD.ClassNamingConventions"})
public class InformationSnapshotDetails extends DiagnosticWidgetDetails
{

    private String time;

    private long vmUptime;

    private long currentmemoryUsage;

    private long maxmemoryUsage;

    // Reuses InformationDetails.Entry, so both details types carry memory samples in the same
    // shape.
    private ArrayList<InformationDetails.Entry> memoryUsage = new ArrayList<InformationDetails.Entry>();

    /**
     * Create a new instance
     */
    public InformationSnapshotDetails()
    {
        // Same widget id "information" as InformationDetails. This type carries only the time,
        // uptime and memory fields.
        super( "information" );
    }

    /**
     * @param currentmemoryUsage the currentmemoryUsage to set
     */
    public void setCurrentmemoryUsage( long currentmemoryUsage )
    {
        this.currentmemoryUsage = currentmemoryUsage;
    }

    /**
     * @param maxmemoryUsage the maxmemoryUsage to set
     */
    public void setMaxmemoryUsage( long maxmemoryUsage )
    {
        this.maxmemoryUsage = maxmemoryUsage;
    }

    /**
     * @param vmUptime the vmUptime to set
     */
    public void setVmUptime( long vmUptime )
    {
        this.vmUptime = vmUptime;
    }

    /**
     * @param time the time to set
     */
    public void setTime( String time )
    {
        this.time = time;
    }

    /**
     * @param memoryUsage the memoryUsage to set
     */
    public void setMemoryUsage( ArrayList<InformationDetails.Entry> memoryUsage )
    {
        // Stores the caller's list itself, and null replaces the empty default.
        this.memoryUsage = memoryUsage;
    }

}
