/*
 * Line settings attached to a plot through Plot.setLines, holding two independent flags.
 */
package com.inet.shared.statistics.api.chart.plots;

import com.inet.annotations.InternalApi;

@InternalApi
public class Lines
{
    /**
     * Both flags start false, and setting one never changes the other.
     */
    private boolean filled = false;

    private boolean stacked = false;

    public void setFilled( boolean filled )
    {
        this.filled = filled;
    }

    public void setStacked( boolean stacked )
    {
        this.stacked = stacked;
    }

    public boolean isFilled()
    {
        return filled;
    }

    public boolean isStacked()
    {
        return stacked;
    }
}
