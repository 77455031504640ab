/*
 * Mouse tracking options: tracking on, Y tracking on, a sensibility of 2, position "sw" and
 * non-relative labels by default. The track flag has no setter, so it keeps its value of true.
 */
package com.inet.shared.statistics.server.webinterface.flotr2.options.mouse;

import com.inet.annotations.JsonData;

/**
 * mouse flotr2
 */
@JsonData
public class Flotr2Mouse {

    private boolean track = true;

    private boolean trackY = true;

    private long sensibility = 2;

    private String position = "sw";

    private boolean relative = false;

    public void setPosition( String position ) {
        this.position = position;
    }

    public void setRelative( boolean relative ) {
        this.relative = relative;
    }

    public void setTrackY( boolean trackY ) {
        this.trackY = trackY;
    }

    public void setSensibility( long sensibility ) {
        this.sensibility = sensibility;
    }
}
