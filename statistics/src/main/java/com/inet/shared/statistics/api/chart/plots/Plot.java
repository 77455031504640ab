package com.inet.shared.statistics.api.chart.plots;

import com.inet.annotations.InternalApi;

/**
 * Description for a plot in a chart.
 */
@InternalApi
public class Plot
{
    private String label;

    /**
     * Both constructors overwrite this initial Serie with the passed one. A null argument leaves
     * data null.
     */
    private Serie data = new Serie();

    /**
     * All rendering options start null. Per the setter docs, a null option means that kind is not
     * rendered. Several kinds may be set on one plot at once.
     */
    private Bars bars;

    private Bubbles bubbles;

    private Candles candles;

    private Lines lines;

    private Markers markers;

    private Pie pie;

    private Points points;

    private Radar radar;

    /**
     * Create a plot.
     * @param data the datas for this plot
     */
    public Plot( Serie data )
    {
        // Label is null, meaning the plot has no label.
        this( data, null );
    }

    /**
     * Create a plot.
     * @param data the datas for this plot
     * @param label the label for this plot
     */
    public Plot( Serie data, String label )
    {
        // The passed Serie is stored by reference. Values added to it later appear in this plot.
        this.data = data;
        this.label = label;
    }

    /**
     * Set the datas for this plot.
     * @param data the data
     */
    public void setData( Serie data )
    {
        // Replaces the whole series. Null is accepted.
        this.data = data;
    }

    /**
     * set the label for this plot.
     * @param label the label
     */
    public void setLabel( String label )
    {
        this.label = label;
    }

    /**
     * Set the bar rendering for this plot.
     * @param bars if not set no bars are rendered.
     */
    public void setBars( Bars bars )
    {
        this.bars = bars;
    }

    /**
     * Set the line rendering for this plot.
     * @param lines if not set no lines are rendered.
     */
    public void setLines( Lines lines )
    {
        this.lines = lines;
    }

    /**
     * Set the marker rendering for this plot.
     * @param markers if not set no markers are rendered.
     */
    public void setMarkers( Markers markers )
    {
        this.markers = markers;
    }

    /**
     * Set the point rendering for this plot.
     * @param points if not set no points are rendered.
     */
    public void setPoints( Points points )
    {
        this.points = points;
    }

    /**
     * Set the bubble rendering for this plot.
     * @param bubbles if not set no bubbles are rendered.
     */
    public void setBubbles( Bubbles bubbles )
    {
        this.bubbles = bubbles;
    }

    /**
     * Set the candle rendering for this plot.
     * @param candles if not set no candles are rendered.
     */
    public void setCandles( Candles candles )
    {
        this.candles = candles;
    }

    /**
     * Set the pie rendering for this plot.
     * @param pie if not set no pies are rendered.
     */
    public void setPie( Pie pie )
    {
        this.pie = pie;
    }

    /**
     * Set the radar rendering for this plot.
     * @param radar if not set no radars are rendered.
     */
    public void setRadar( Radar radar )
    {
        this.radar = radar;
    }

    /**
     * Get the label data for this plot.
     * @return the label
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * Get the data for this plot.
     * @return the data
     */
    public Serie getData()
    {
        return data;
    }

    /**
     * Get the bar rendering for this plot.
     * @return the {@link Bars}
     */
    public Bars getBars()
    {
        return bars;
    }

    /**
     * Get the bubble rendering for this plot.
     * @return the {@link Bubbles}
     */
    public Bubbles getBubbles()
    {
        return bubbles;
    }

    /**
     * Get the candles rendering for this plot.
     * @return the {@link Candles}
     */
    public Candles getCandles()
    {
        return candles;
    }

    /**
     * Get the line rendering for this plot.
     * @return the lines
     */
    public Lines getLines()
    {
        return lines;
    }

    /**
     * Get the marker rendering for this plot.
     * @return the markers
     */
    public Markers getMarkers()
    {
        return markers;
    }

    /**
     * Get the pie rendering for this plot.
     * @return the {@link Pie}
     */
    public Pie getPie()
    {
        return pie;
    }

    /**
     * Get the points rendering for this plot.
     * @return the {@link Points}
     */
    public Points getPoints()
    {
        return points;
    }

    /**
     * Get the radar rendering for this plot.
     * @return the {@link Radar}
     */
    public Radar getRadar()
    {
        return radar;
    }
}
