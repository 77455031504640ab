/*
 * Pie settings attached to a plot through Plot.setPie: an explode amount, a mode string and a
 * label format.
 */
package com.inet.shared.statistics.api.chart.plots;

import com.inet.annotations.InternalApi;

@InternalApi
public class Pie
{
    @InternalApi
    public enum LabelFormat
    {
        /**
         * The Label is just the name
         */
        normal,

        /**
         * The Label shows memory values.
         */
        memory
    }

    /**
     * Explode defaults to zero and the label format to normal; the setters store values unchecked.
     */
    private int explode = 0;

    /**
     * Mode has no setter, so it keeps this initial value in every instance.
     */
    private String mode = "normal";

    private LabelFormat labelFormat = LabelFormat.normal;

    public void setExplode( int explode )
    {
        this.explode = explode;
    }

    public void setLabelFormat( LabelFormat labelFormat )
    {
        this.labelFormat = labelFormat;
    }

    public int getExplode()
    {
        return explode;
    }

    public String getMode()
    {
        return mode;
    }

    public LabelFormat getLabelFormat()
    {
        return labelFormat;
    }
}
