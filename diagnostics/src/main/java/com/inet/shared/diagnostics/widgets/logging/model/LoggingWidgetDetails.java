package com.inet.shared.diagnostics.widgets.logging.model;

import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;

/**
 * Model class for Logging Widget.
 */
public class LoggingWidgetDetails extends DiagnosticWidgetDetails
{

    private boolean hasLogfile;

    /**
     * Nothing here ties this count to the length of errorDates.
     */
    private int errorCount;

    /**
     * Starts as an empty array rather than null, so it holds no dates until set; passing null to
     * the setter replaces that default.
     */
    private long[] errorDates = new long[0];

    /**
     * Null until a message is set.
     */
    private String lastErrorMsg;

    /**
     * Create new instance
     */
    public LoggingWidgetDetails()
    {
        super( "logging" );
    }

    /**
     * Set if has logfile
     * 
     * @param hasLogfile if a logfile exists
     */
    public void setHasLogfile( boolean hasLogfile )
    {
        this.hasLogfile = hasLogfile;
    }

    /**
     * Gets the error count.
     * 
     * @return the error count
     */
    public int getErrorCount()
    {
        return errorCount;
    }

    /**
     * Set error count
     * 
     * @param errorCount error count
     */
    public void setErrorCount( int errorCount )
    {
        this.errorCount = errorCount;
    }

    /**
     * Sets the error dates.
     * 
     * @param errorDates the new error dates
     */
    public void setErrorDates( long[] errorDates )
    {
        // Keeps the caller's array itself, so later changes to that array show up here.
        this.errorDates = errorDates;
    }

    /**
     * Gets the last error message.
     * 
     * @return the last error message
     */
    public String getLastErrorMsg()
    {
        return lastErrorMsg;
    }

    /**
     * Sets the last error message.
     * 
     * @param lastErrorMsg the new last error message
     */
    public void setLastErrorMsg( String lastErrorMsg )
    {
        this.lastErrorMsg = lastErrorMsg;
    }
}
