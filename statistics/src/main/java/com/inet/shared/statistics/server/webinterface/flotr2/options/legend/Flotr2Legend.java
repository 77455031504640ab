/*
 * Legend options: position starts as "nw", and the legend is shown until setShow(false) is called.
 */
package com.inet.shared.statistics.server.webinterface.flotr2.options.legend;

import com.inet.annotations.JsonData;

/**
 * legend for flotr2
 */
@JsonData
public class Flotr2Legend {

    private String position = "nw";

    private boolean show = true;

    public void setPosition( String position ) {
        this.position = position;
    }

    public void setShow( boolean show ) {
        this.show = show;
    }
}
