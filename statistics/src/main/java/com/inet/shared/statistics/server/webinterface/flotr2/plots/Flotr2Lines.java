package com.inet.shared.statistics.server.webinterface.flotr2.plots;

import com.inet.annotations.JsonData;

/**
 * lines for flotr2
 */
@JsonData
public class Flotr2Lines {

    /**
     * Show is always true; the handler copies fill and stacked from the source lines.
     */
    private boolean show = true, fill = false, stacked = false;

    /**
     * @param fill if lines should be filled
     * @see com.inet.shared.statistics.api.chart.plots.Lines#isFilled()
     */
    public void setFilled( boolean fill ) {
        this.fill = fill;
    }

    /**
     * @param stacked if lines should be stacked
     */
    public void setStacked( boolean stacked ) {
        this.stacked = stacked;
    }

}
