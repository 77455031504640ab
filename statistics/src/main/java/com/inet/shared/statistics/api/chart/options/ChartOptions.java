package com.inet.shared.statistics.api.chart.options;

import com.inet.annotations.InternalApi;

/**
 * Different options for a chart. Defines for example the layout of an axis.
 */
@InternalApi
public class ChartOptions
{
    /**
     * The legend is shown unless switched off.
     */
    private boolean legendVisible = true;

    /**
     * The grid is shown by default.
     */
    private boolean gridVisible = true;

    /**
     * A non-circular grid is the default.
     */
    private boolean gridCircular = false;

    /**
     * False by default. PieChartOptions switches it on.
     */
    private boolean relativeMarkerLabels = false;

    /**
     * The track line over all charts is off by default.
     */
    private boolean showXTrackLine = false;

    /**
     * Each ChartOptions gets its own axis instances: a horizontal x axis and a vertical y axis.
     * Changing one chart's axis therefore never affects another chart.
     */
    private Axis xAxis = new Axis( true );

    /**
     * The y axis is created vertical.
     */
    private Axis yAxis = new Axis( false );

    /**
     * Get if the legend should be shown.
     * 
     * @return true, if the legend should be shown
     */
    public boolean isLegendVisible()
    {
        return legendVisible;
    }

    /**
     * Set if the legend should be shown.
     * 
     * @param legendVisible true, if the legend should be shown
     */
    public void setLegendVisible( boolean legendVisible )
    {
        this.legendVisible = legendVisible;
    }

    /**
     * Should the grid be shown.
     * 
     * @return true, if the grid should be shown
     */
    public boolean isGridVisible()
    {
        return gridVisible;
    }

    /**
     * Set if the grid should be shown
     * 
     * @param gridVisible true, if the grid should be shown
     */
    public void setGridVisible( boolean gridVisible )
    {
        this.gridVisible = gridVisible;
    }

    /**
     * Should the grid be circular. So are the corners in the grid filled or handles as a circle.
     * 
     * @return true, if the grid should be circular.
     */
    public boolean isGridCircular()
    {
        return gridCircular;
    }

    /**
     * Set if the grid should be circular. So are the corners in the grid filled or handles as a circle.
     * 
     * @param gridCircular true, if the grid should be circular.
     */
    public void setGridCircular( boolean gridCircular )
    {
        this.gridCircular = gridCircular;
    }

    /**
     * Get if in the chart should be shown the newest or oldest in the marker labels last option have to be set. True
     * for newest time in the marker labels.
     *
     * @return if the latest date should be shown for marker labels
     */
    public boolean isRelativeMarkerLabels()
    {
        return relativeMarkerLabels;
    }

    /**
     * Set if in the chart should be shown the newest or oldest in the marker labels last option have to be set. True
     * for newest time in the marker labels.
     *
     * @param relativeMarkerLabels if the latest date should be shown for marker labels
     */
    public void setRelativeMarkerLabels( boolean relativeMarkerLabels )
    {
        this.relativeMarkerLabels = relativeMarkerLabels;
    }

    /**
     * Get if a vertical line should be drawn over all charts on the hover-position on the x axis.
     *
     * @return True, if a line over all charts should be drawn
     */
    public boolean isShowXTrackLine()
    {
        return showXTrackLine;
    }

    /**
     * Set if a vertical line should be drawn over all charts on the hover-position on the x axis.
     *
     * @param showXTrackLine True, if a line over all charts should be drawn
     */
    public void setShowXTrackLine( boolean showXTrackLine )
    {
        this.showXTrackLine = showXTrackLine;
    }

    /**
     * Get the X Axis
     * 
     * @return the X Axis
     */
    public Axis getxAxis()
    {
        return xAxis;
    }

    /**
     * Set the X Axis
     * 
     * @param xAxis the X Axis
     */
    public void setxAxis( Axis xAxis )
    {
        // No check that the passed axis is horizontal. Null is accepted and used by
        // PieChartOptions, so readers of getxAxis must handle null.
        this.xAxis = xAxis;
    }

    /**
     * Get the Y Axis
     * 
     * @return the Y Axis
     */
    public Axis getyAxis()
    {
        return yAxis;
    }

    /**
     * Set the Y Axis
     * 
     * @param yAxis the Y Axis
     */
    public void setyAxis( Axis yAxis )
    {
        // Null is accepted, the same as for the x axis.
        this.yAxis = yAxis;
    }
}
