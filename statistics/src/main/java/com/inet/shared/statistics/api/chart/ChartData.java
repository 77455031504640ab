package com.inet.shared.statistics.api.chart;

import com.inet.annotations.InternalApi;
import com.inet.shared.statistics.api.chart.options.ChartOptions;
import com.inet.shared.statistics.api.chart.plots.Plot;

import java.util.ArrayList;
import java.util.List;

/**
 * Data structure for the server-side generation of a chart. A chart consists of the {@link ChartOptions}, which define
 * the general layout and options of the chart, and the plots. A chart can contain multiple plots. The data for a plot
 * consists of a series of paired values. Each data pair must not contain null. Use the value zero instead of the
 * <i>null</i> value if possible.<br>
 */
@InternalApi
public class ChartData
{
    /**
     * Set only by the constructor and never replaced afterwards. It may be null if the caller
     * passes null.
     */
    private ChartOptions options;

    /**
     * Starts empty and is never null. getPlots returns this same list, so callers that add to it
     * change the chart directly.
     */
    private List<Plot> plots = new ArrayList<>();

    /**
     * Initialization with {@link ChartOptions}.
     * @param options the {@link ChartOptions}
     */
    public ChartData( ChartOptions options )
    {
        this.options = options;
    }

    /**
     * Add a {@link Plot} to this {@link ChartData}.
     * @param plot added plot
     */
    public void addPlot( Plot plot )
    {
        // Order of addition is kept. Duplicates and null are accepted as given.
        plots.add( plot );
    }

    /**
     * Get the {@link ChartOptions} for this {@link ChartData}.
     * @return the {@link ChartOptions}
     */
    public ChartOptions getOptions()
    {
        return options;
    }

    /**
     * Get all {@link Plot} of this {@link ChartData}.
     * @return the list of plots
     */
    public List<Plot> getPlots()
    {
        return plots;
    }
}
