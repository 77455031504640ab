/*
 * Bubble plot options: shown, with a base radius of 5 unless setBaseRadius changes it.
 */
package com.inet.shared.statistics.server.webinterface.flotr2.plots;

import com.inet.annotations.JsonData;

/**
 * bubbles for flotr2
 */
@JsonData
public class Flotr2Bubbles {

    private boolean show = true;

    private int baseRadius = 5;

    public void setBaseRadius( int baseRadius ) {
        this.baseRadius = baseRadius;
    }

}
