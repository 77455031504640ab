/*
 * Crosshair options with a single mode string, null until setMode is called, for example with "x".
 */
package com.inet.shared.statistics.server.webinterface.flotr2.options.crosshair;

import com.inet.annotations.JsonData;

/**
 * crosshair flotr2
 */
@JsonData
public class Flotr2Crosshair {

    private String mode = null;

    public void setMode( String mode ) {
        this.mode = mode;
    }
}
