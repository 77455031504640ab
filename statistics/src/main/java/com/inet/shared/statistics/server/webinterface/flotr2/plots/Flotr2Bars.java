package com.inet.shared.statistics.server.webinterface.flotr2.plots;

import com.inet.annotations.JsonData;

/**
 * bars for flotr2.
 */
@JsonData
public class Flotr2Bars {

    /**
     * Show is always true. The handler adds this object only when the source plot has bars.
     */
    private boolean show = true, horizontal = false, stacked = false;

    /**
     * The handler replaces this with the source plot's bar width.
     */
    private double barWidth = 1.0;

    /**
     * @param horizontal if bars should be horizontal
     */
    public void setHorizontal( boolean horizontal ) {
        this.horizontal = horizontal;
    }

    /**
     * @param stacked if bars should be stacked
     */
    public void setStacked( boolean stacked ) {
        this.stacked = stacked;
    }

    public void setBarWidth( double width ) {
        barWidth = width;
    }

}
