/*
 * Bar settings attached to a plot through Plot.setBars, holding an orientation flag, a stacking
 * flag and a bar width, each with a default and a plain getter and setter.
 */
package com.inet.shared.statistics.api.chart.plots;

import com.inet.annotations.InternalApi;

@InternalApi
public class Bars
{
    private boolean horizontal = false;

    private boolean stacked = false;

    /**
     * Width defaults to one and is stored unchecked, so any double passes through as given.
     */
    private double barWidth = 1;

    public void setHorizontal( boolean horizontal )
    {
        this.horizontal = horizontal;
    }

    public void setStacked( boolean stacked )
    {
        this.stacked = stacked;
    }

    public double getBarWidth()
    {
        return barWidth;
    }

    public void setBarWidth( double barWidth )
    {
        this.barWidth = barWidth;
    }

    public boolean isHorizontal()
    {
        return horizontal;
    }

    public boolean isStacked()
    {
        return stacked;
    }
}
