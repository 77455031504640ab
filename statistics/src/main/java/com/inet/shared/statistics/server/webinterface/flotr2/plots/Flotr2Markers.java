/*
 * Marker options with one flag, show, fixed at true.
 */
package com.inet.shared.statistics.server.webinterface.flotr2.plots;

import com.inet.annotations.JsonData;

/**
 * markers for flotr2
 */
@JsonData
public class Flotr2Markers {

    private boolean show = true;

}
