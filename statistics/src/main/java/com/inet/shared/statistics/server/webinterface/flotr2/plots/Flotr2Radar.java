package com.inet.shared.statistics.server.webinterface.flotr2.plots;

import com.inet.annotations.JsonData;

/**
 * radar for flotr2
 */
@JsonData
public class Flotr2Radar {

    /**
     * Always true; the handler sets this object only when the source plot has a radar.
     */
    private boolean show = true;
}
