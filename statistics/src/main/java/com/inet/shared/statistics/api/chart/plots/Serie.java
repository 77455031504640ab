package com.inet.shared.statistics.api.chart.plots;

import com.inet.annotations.JsonData;

import java.util.ArrayList;

/**
 * Data structures for series of metrics. Each series represents a set of metrics where each metric is represented by
 * an x-value and a y-value.<br>
 * Each x-value and y-value is necessary to define the metrics completely. An additional description text is optional.<br>
 * The client-side does not understand the backend-object of the chart. The values has to arrive as primitive as
 * possible on the client-side. Therefore serie has to be moved into a primitive data-structure. The time-value has for
 * example to be converted into a primitive long before adding it to the serie, because on the client side is no
 * <i>date</i> object available except the milliseconds object.
 */
@JsonData
public class Serie extends ArrayList<Object[]>
{
    /**
     * Add a metric to this series.
     * 
     * @param xData value of the x-axis
     * @param yData value of the y-axis
     * @param details optional description of this point
     */
    public void addSerie( Long xData, Long yData, String details )
    {
        // Each entry is a three-element array in the order x, y, details. For example,
        // addSerie(1000L, 5L, null) adds {1000, 5, null}. Time values must already be converted to
        // milliseconds. Null arguments are not rejected here.
        super.add( new Object[]{ xData, yData, details } );
    }

}
