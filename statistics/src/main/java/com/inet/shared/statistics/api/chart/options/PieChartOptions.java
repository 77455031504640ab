package com.inet.shared.statistics.api.chart.options;

import com.inet.annotations.InternalApi;

/**
 * Options for a Pie chart.
 */
@InternalApi
public class PieChartOptions extends ChartOptions
{
    /**
     * Create the default options for a pie chart.
     */
    public PieChartOptions()
    {
        // A pie has no grid and no axes. After this constructor, both getxAxis and getyAxis return
        // null.
        setGridVisible( false );
        setRelativeMarkerLabels( true );
        setxAxis( null );
        setyAxis( null );
    }
}
