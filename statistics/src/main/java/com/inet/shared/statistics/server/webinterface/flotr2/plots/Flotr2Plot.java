/*
 * One data series with an optional label plus one slot for each plot kind: bars, bubbles, candles,
 * lines, markers, pie, points and radar. Each slot starts null and is filled only through its
 * setter. Several kinds can be set on the same plot at once, and any kind never set stays null.
 */
package com.inet.shared.statistics.server.webinterface.flotr2.plots;

import com.inet.annotations.JsonData;
import com.inet.shared.statistics.api.chart.plots.Serie;

/**
 * A single plot for the flotr2 component.
 */
@JsonData
public class Flotr2Plot {

    /**
     * The constructors overwrite this new Serie with the value passed in, so it is replaced, by
     * null if null is passed.
     */
    private Serie data = new Serie();

    private String label;

    private Flotr2Bars bars;

    private Flotr2Bubbles bubbles;

    private Flotr2Candles candles;

    private Flotr2Lines lines;

    private Flotr2Markers markers;

    private Flotr2Pie pie;

    private Flotr2Points points;

    private Flotr2Radar radar;

    /**
     * Same as the two-argument constructor with a null label.
     */
    public Flotr2Plot(Serie data) {
        this( data, null );
    }

    /**
     * @param data the data of the plot
     * @param label the label, can be <code>null</code>
     */
    public Flotr2Plot(Serie data, String label) {
        super();
        this.data = data;
        this.label = label;

    }

    public void setData( Serie data ) {
        this.data = data;
    }

    public void setLabel( String label ) {
        this.label = label;
    }

    public void setBars( Flotr2Bars bars ) {
        this.bars = bars;
    }

    public void setLines( Flotr2Lines lines ) {
        this.lines = lines;
    }

    public void setMarkers( Flotr2Markers markers ) {
        this.markers = markers;
    }

    public void setPoints( Flotr2Points points ) {
        this.points = points;
    }

    public void setBubbles( Flotr2Bubbles bubbles ) {
        this.bubbles = bubbles;
    }

    public void setCandles( Flotr2Candles candles ) {
        this.candles = candles;
    }

    public void setPie( Flotr2Pie pie ) {
        this.pie = pie;
    }

    public void setRadar( Flotr2Radar radar ) {
        this.radar = radar;
    }
}
