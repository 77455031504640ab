/*
 * Extends the base axis with mode, tick format, range, pan limits, title, title angle, label
 * angle, tick count and tick decimals, each changed through a setter. The constructor sets layout
 * defaults by orientation and turns labels on, so an axis of this type starts with labels shown
 * even though the base class starts with them hidden.
 */
package com.inet.shared.statistics.server.webinterface.flotr2.options.axis;

import com.inet.annotations.JsonData;
import com.inet.shared.statistics.api.chart.options.Axis;

/**
 * An axis of a 2-dimensional chart.
 */
@JsonData
public class Flotr2DefaultAxis extends Flotr2Axis {

    private String mode = "normal";

    private Axis.TickFormat tickFormat = Axis.TickFormat.normal;

    /**
     * Boxed Long, so each bound can stay null when none is set; minPan and maxPan are primitives
     * and start at 0.
     */
    private Long min, max;

    private int labelsAngle = 0;

    private String title;

    private int noTicks = 10;

    private int titleAngle;

    private long minPan;

    private long maxPan;

    private int tickDecimals;

    /**
     * @param horizontal true for a horizontal axis, false for a vertical one
     */
    public Flotr2DefaultAxis(boolean horizontal){
        super();
        titleAngle = 0;
        tickDecimals = 2;
        setShowLabels( true );
        // Example: a vertical axis gets a title turned 90 degrees, upright labels and 7 ticks,
        // while a horizontal one gets a flat title, labels at 30 degrees and 10 ticks; both get 2
        // tick decimals.
        if(!horizontal){
            titleAngle = 90;
            noTicks = 7;
        } else {
            labelsAngle = 30;
            noTicks = 10;
        }
    }

    public void setMode( String mode ) {
        this.mode = mode;
    }

    public void setMin( Long min ) {
        this.min = min;
    }

    public void setMax( Long max ) {
        this.max = max;
    }

    public void setLabelsAngle( int rotation ) {
        this.labelsAngle = rotation;
    }

    public void setTitle( String title ) {
        this.title = title;
    }

    public void setNoTicks( int noTicks ) {
        this.noTicks = noTicks;
    }

    public void setTickFormat( Axis.TickFormat tickFormat ) {
        this.tickFormat = tickFormat;
    }

    public void setMinPan( long minPan ) {
        this.minPan = minPan;
    }

    public void setMaxPan( long maxPan ) {
        this.maxPan = maxPan;
    }

    public void setTickDecimals( int tickDecimals ) {
        this.tickDecimals = tickDecimals;
    }
}
