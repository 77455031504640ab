package com.inet.shared.statistics.api.description;

import com.inet.annotations.InternalApi;
import com.inet.shared.statistics.api.DataContainer;

import java.util.Map;

/**
 * A description in a {@link Section}
 * <p>
 * As an example for the usage: A example to implement a triggered data, which only occurs in case of a trigger
 * activation.
 * </p>
 */
@InternalApi
public abstract class StatisticsDescription implements DataContainer
{

    /**
     * The {@link DataContainerType} of a description container is always {@link DataContainerType#description}
     */
    @Override
    public String getType()
    {
        // The type string is the enum constant's name, here "description". Renaming the constant
        // changes what every description reports.
        return DataContainerType.description.name();
    }

    /**
     * The method returns content for the passed parameters. A {@link StatisticsDescription} can always use
     * DataProvider of triggers. It should use it returning null if no trigger was activated
     *
     * @param params from the {@link Filter}
     * @return the content of this container or null if the parameters let the result be empty
     */
    @Override
    public abstract String getData( Map<String, String> params );
}
