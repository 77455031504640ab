package com.inet.shared.statistics.api;

import com.inet.annotations.InternalApi;
import com.inet.plugin.NamedExtension;

import java.util.Map;

/**
 * A DataContainer represent a object which holds data to display. The data object which returned must be parsable by JSON.
 */
@InternalApi
public interface DataContainer extends NamedExtension
{
    /**
     * The types of data containers.
     */
    public enum DataContainerType {
        /**
         * The constant names are lowercase, so name() can be used directly as the getType string.
         */
        chart,
        table,
        summary,
        description
    }

    /**
     * title of the data container.
     * @return an string
     */
    public String getTitle();

    /**
     * type of the data container, selects the way how the data is rendered/visualized.
     */
    public String getType();

    /**
     * Returns the data to display for the given request parameters.
     * @return a JSON parsable object
     */
    public Object getData(Map<String,String> requestParameters);

}
