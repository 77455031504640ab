package com.inet.shared.statistics.api.chart;

import com.inet.annotations.InternalApi;
import com.inet.shared.statistics.api.DataContainer;

import java.util.Map;

/**
 * A chart of on/in a {@link Section} of the system.
 */
@InternalApi
public abstract class StatisticChart implements DataContainer
{

    /**
     * The data type of a chart container is always {@link DataContainerType#chart}
     */
    @Override
    public String getType()
    {
        // The type string is the enum constant's name, here "chart". Renaming the constant changes
        // the value every chart reports.
        return DataContainerType.chart.name();
    }

    /**
     * Get the method returns the {@link ChartData} for the passed parameters.<br>
     * The parameters which are passed to the method, are defined by the {@link Section#getFilter(User)} of this chart
     * container.<br>
     * {@link ChartData} is a special data-structure, which has to be generated on server side. The client-side does
     * not understand the Backend data-structure. What's why the Chart has to be moved into the {@link ChartData}
     * structure.
     *
     * @param params from the {@link Filter}
     * @return the content of this container or null if the parameters let the result be empty
     */
    @Override
    public abstract ChartData getData( Map<String, String> params );

}
