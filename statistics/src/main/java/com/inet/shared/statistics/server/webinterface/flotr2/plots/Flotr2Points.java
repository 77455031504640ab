package com.inet.shared.statistics.server.webinterface.flotr2.plots;

import com.inet.annotations.JsonData;

/**
 * points for flotr2
 */
@JsonData
public class Flotr2Points {

    /**
     * Always true; the handler sets this object only when the source plot has points.
     */
    private boolean show = true;
}
