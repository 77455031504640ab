package com.inet.shared.statistics.server.webinterface.flotr2.options.axis;

import com.inet.annotations.JsonData;

/**
 * An {@link Flotr2Axis} for time.
 */
@JsonData
public class Flotr2TimeAxis extends Flotr2DefaultAxis {

    /**
     * These defaults stay unless a setter changes them.
     */
    private String timeMode = "local", timeUnit = "millisecond";

    /**
     * @param horizontal true for a horizontal axis, false for a vertical one
     */
    public Flotr2TimeAxis(boolean horizontal){
        super(horizontal);
        // Only the mode differs from the default axis. Angles and tick count still follow the
        // horizontal flag.
        setMode( "time" );
    }

    /**
     * Sets the time mode.
     * 
     * @param timeMode the time mode, default is <code>'local'</code>
     */
    public void setTimeMode( String timeMode ) {
        this.timeMode = timeMode;
    }

    /**
     * Sets the time format unit.
     * 
     * @param timeUnit the time unit, default is <code>millisecond</code>
     */
    public void setTimeUnit( String timeUnit ) {
        this.timeUnit = timeUnit;
    }
}
