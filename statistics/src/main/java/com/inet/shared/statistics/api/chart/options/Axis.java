package com.inet.shared.statistics.api.chart.options;

import com.inet.annotations.InternalApi;

/**
 * An axis for a chart.
 */
@InternalApi
public class Axis
{
    /**
     * Type of the values to format the values for an axis.
     */
    @InternalApi
    public enum TickFormat
    {
        /**
         * Just the plain value of the axis.
         */
        normal,

        /**
         * The values shall be converted to a memory format: 10 MB, 2,5 GB, ...
         */
        memory,

        /**
         * A time value in milliseconds
         */
        time
    }

    /**
     * Always assigned by the constructor. There is no default, because every Axis has to choose an
     * orientation.
     */
    private boolean horizontal;

    /**
     * Null means no title is shown.
     */
    private String title = null;

    /**
     * Boxed Long, so null ("no min limit") stays distinct from a real limit of 0.
     */
    private Long min = null;

    /**
     * Null means no max limit. Nothing checks that max is at least min.
     */
    private Long max = null;

    /**
     * Defaults to plain values. The setter accepts null.
     */
    private TickFormat tickFormat = TickFormat.normal;

    /**
     * Defaults to two decimals. No range check, so negative values are stored as given.
     */
    private int tickDecimals = 2;

    /**
     * Primitive long, so an unset pan limit reads as 0. Unlike min/max, "not set" cannot be told
     * apart from zero here.
     */
    private long minPan;

    /**
     * Also defaults to 0. Nothing enforces minPan <= maxPan.
     */
    private long maxPan;

    /**
     * Create an axis.
     * 
     * @param horizontal True, if the axis shall be horizontal, false for a vertical axis
     */
    public Axis( boolean horizontal )
    {
        this.horizontal = horizontal;
    }

    /**
     * Get if this axis is horizontal.
     * 
     * @return true, for a horizontal axis, false, for a vertical axis
     */
    public boolean isHorizontal()
    {
        return horizontal;
    }

    /**
     * Set if this axis should be horizontal.
     * 
     * @param horizontal true, for a horizontal axis, false, for a vertical axis
     */
    public void setHorizontal( boolean horizontal )
    {
        this.horizontal = horizontal;
    }

    /**
     * Get the title of this axis.
     *
     * @return the title or null if no title is set
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Set the title of this axis.
     *
     * @param title the title or null if no title should be shown
     */
    public void setTitle( String title )
    {
        this.title = title;
    }

    /**
     * Get the min limit for this axis.
     *
     * @return the min limit or null if no min limit is set
     */
    public Long getMin()
    {
        return min;
    }

    /**
     * Set the min limit for this axis.
     *
     * @param min the min limit or null if no min limit should be set
     */
    public void setMin( Long min )
    {
        // Stored without comparing against max.
        this.min = min;
    }

    /**
     * Get the max limit for this axis.
     *
     * @return the max limit or null if no max limit is set
     */
    public Long getMax()
    {
        return max;
    }

    /**
     * Set the max limit for this axis.
     *
     * @param max the max limit or null if no max limit should be set
     */
    public void setMax( Long max )
    {
        this.max = max;
    }

    /**
     * Get the formatting for the ticks on this axis.
     *
     * @return the tick format
     */
    public TickFormat getTickFormat()
    {
        return tickFormat;
    }

    /**
     * Set the formatting for the ticks on this axis.
     *
     * @param tickFormat the tick format
     */
    public void setTickFormat( TickFormat tickFormat )
    {
        this.tickFormat = tickFormat;
    }

    /**
     * Set the limit for a pan left operation.
     * 
     * @param minPan limit
     */
    public void setMinPan( long minPan )
    {
        this.minPan = minPan;
    }

    /**
     * Set the limit for a pan right operation.
     * 
     * @param maxPan limit
     */
    public void setMaxPan( long maxPan )
    {
        this.maxPan = maxPan;
    }

    /**
     * Get the limit for pan left operations.
     * 
     * @return left limit
     */
    public long getMinPan()
    {
        return minPan;
    }

    /**
     * Get the limit for pan right operations.
     * 
     * @return right limit
     */
    public long getMaxPan()
    {
        return maxPan;
    }

    /**
     * Set the format of the values on an axis.
     * 
     * @param tickDecimals number of decimals.
     */
    public void setTickDecimals( int tickDecimals )
    {
        // Stored without validation.
        this.tickDecimals = tickDecimals;
    }

    /**
     * Get the format of the values on an axis.
     * 
     * @return number of decimals
     */
    public int getTickDecimals()
    {
        return tickDecimals;
    }
}
