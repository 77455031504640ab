/*
 * Grid options that start with a "ws" outline one unit wide, vertical and horizontal lines on and
 * a non-circular shape. Each value changes only through its setter. The detail handler hides a
 * grid by setting the outline width to 0 and turning both line flags off, not by dropping the grid
 * object.
 */
package com.inet.shared.statistics.server.webinterface.flotr2.options.grid;

import com.inet.annotations.JsonData;

/**
 * grid for flotr2
 */
@JsonData
public class Flotr2Grid {

    private String outline = "ws";

    private boolean circular = false;

    private int outlineWidth = 1;

    private boolean verticalLines = true;

    private boolean horizontalLines = true;

    public void setCircular( boolean circular ) {
        this.circular = circular;
    }

    public void setOutline( String outline ) {
        this.outline = outline;
    }

    public void setOutlineWidth( int outlineWidth ) {
        this.outlineWidth = outlineWidth;
    }

    public void setVerticalLines( boolean verticalLines ) {
        this.verticalLines = verticalLines;
    }

    public void setHorizontalLines( boolean horizontalLines ) {
        this.horizontalLines = horizontalLines;
    }
}
