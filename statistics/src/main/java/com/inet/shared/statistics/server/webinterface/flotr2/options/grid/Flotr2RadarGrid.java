/*
 * A grid that starts circular; every other default comes from the plain grid.
 */
package com.inet.shared.statistics.server.webinterface.flotr2.options.grid;

import com.inet.annotations.JsonData;

/**
 * RadarGrid for flotr2
 */
@JsonData
public class Flotr2RadarGrid extends Flotr2Grid {

    public Flotr2RadarGrid() {
        super();
        setCircular( true );
    }
}
