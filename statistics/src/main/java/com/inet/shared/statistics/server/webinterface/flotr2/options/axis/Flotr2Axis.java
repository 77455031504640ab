/*
 * Base chart axis options that hold only whether labels show; labels stay hidden until
 * setShowLabels(true) is called.
 */
package com.inet.shared.statistics.server.webinterface.flotr2.options.axis;

import com.inet.annotations.JsonData;

/**
 * Basic axis options for flotr2
 */
@JsonData
public class Flotr2Axis {

    private boolean showLabels = false;

    public void setShowLabels( boolean showLabels ) {
        this.showLabels = showLabels;
    }
}
