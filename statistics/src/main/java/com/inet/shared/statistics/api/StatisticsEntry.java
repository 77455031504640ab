package com.inet.shared.statistics.api;

import com.inet.annotations.InternalApi;
import com.inet.plugin.NamedExtension;
import com.inet.shared.statistics.api.filter.Filter;

import java.util.List;

/**
 * The StatisticsEntry represent a entry in the statistic viewer on the client side.
 */
@InternalApi
public interface StatisticsEntry extends NamedExtension
{
    /**
     * Return the name of the StatisticsEntry
     * @return an string.
     */
    public String getName();

    /**
     * The StatisticsEntry use the returned ids to look for registered or
     * dynamically created DataContainer which will be inserted into the StatisticsEntry.
     * The ids map to DataContainer.getExtensionName()
     * @return a list of the DataContainer ids.
     */
    public List<String> getDataContainerIds();

    /**
     * A Filter represent a filter of the whole statistic viewer. An example
     * filter represent a time span used to filter data or statistics.
     * @return  a list of Filter.
     */
    public List<Filter> getFilters();

    /**
     * if this entry should be a child of an other, return here its parent extension name
     * @return the parent
     */
    public String getParentId();
}
