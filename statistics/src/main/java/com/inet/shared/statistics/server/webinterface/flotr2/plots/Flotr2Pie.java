/*
 * Pie plot options: shown, in "normal" mode, with an explode value of 0 and the normal label
 * format by default. Only explode and label format have setters, so show and mode keep their
 * defaults.
 */
package com.inet.shared.statistics.server.webinterface.flotr2.plots;

import com.inet.annotations.JsonData;
import com.inet.shared.statistics.api.chart.plots.Pie;

/**
 * @see com.inet.shared.statistics.api.chart.plots.Pie
 */
@JsonData
public class Flotr2Pie {

    private boolean show = true;

    private int explode = 0;

    private String mode = "normal";

    private Pie.LabelFormat labelFormat = Pie.LabelFormat.normal;

    public void setExplode( int explode ) {
        this.explode = explode;
    }

    public void setLabelFormat( Pie.LabelFormat labelFormat ) {
        this.labelFormat = labelFormat;
    }
}
