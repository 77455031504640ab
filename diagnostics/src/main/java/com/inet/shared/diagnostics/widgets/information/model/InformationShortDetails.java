package com.inet.shared.diagnostics.widgets.information.model;

import com.inet.annotations.JsonData;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;

import java.util.ArrayList;

/**
 * Class for holding the system information
 */
@JsonData
public class InformationShortDetails extends DiagnosticWidgetDetails
{

    private long currentmemoryUsage;

    private long maxmemoryUsage;

    private long cachememoryUsage;

    private long vmUptime;

    private String time;

    /**
     * Reuses InformationDetails.Entry, so short and full details share one record format. The list
     * starts empty.
     */
    private ArrayList<InformationDetails.Entry> memoryUsage = new ArrayList<>();

    /**
     * Create a new object with the constant widget id 'information'.
     */
    public InformationShortDetails()
    {
        // Same widget id as InformationDetails; these fields mirror the like-named fields there.
        super( "information" );
    }

    /**
     * @return the currentmemoryUsage
     */
    public long getCurrentmemoryUsage()
    {
        return currentmemoryUsage;
    }

    /**
     * @param currentmemoryUsage the currentmemoryUsage to set
     */
    public void setCurrentmemoryUsage( long currentmemoryUsage )
    {
        this.currentmemoryUsage = currentmemoryUsage;
    }

    /**
     * @return the maxmemoryUsage
     */
    public long getMaxmemoryUsage()
    {
        return maxmemoryUsage;
    }

    /**
     * @param maxmemoryUsage the maxmemoryUsage to set
     */
    public void setMaxmemoryUsage( long maxmemoryUsage )
    {
        this.maxmemoryUsage = maxmemoryUsage;
    }

    /**
     * @return the cachememoryUsage
     */
    public long getCachememoryUsage()
    {
        return cachememoryUsage;
    }

    /**
     * @param cachememoryUsage the cachememoryUsage to set
     */
    public void setCachememoryUsage( long cachememoryUsage )
    {
        this.cachememoryUsage = cachememoryUsage;
    }

    /**
     * @return the vmUptime
     */
    public long getVmUptime()
    {
        return vmUptime;
    }

    /**
     * @param vmUptime the vmUptime to set
     */
    public void setVmUptime( long vmUptime )
    {
        this.vmUptime = vmUptime;
    }

    /**
     * @return the time
     */
    public String getTime()
    {
        return time;
    }

    /**
     * @param time the time to set
     */
    public void setTime( String time )
    {
        this.time = time;
    }

    /**
     * Get the recorded memory informations.
     *
     * @return the memoryUsage
     */
    public ArrayList<InformationDetails.Entry> getMemoryUsage()
    {
        // Returns the list held by this object, so changes to it change this object.
        return memoryUsage;
    }

    /**
     * Set the recorded memory informations.
     *
     * @param memoryUsage the memoryUsage to set
     */
    public void setMemoryUsage( ArrayList<InformationDetails.Entry> memoryUsage )
    {
        // Keeps the caller's list reference, which may be null.
        this.memoryUsage = memoryUsage;
    }
}
