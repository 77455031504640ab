/*
 * Adapts one EventLogTable to the StatisticsEntry interface. The name, extension name and filters
 * come straight from the table. Its single data container id is its extension name, and its parent
 * id is the fixed value "eventlog".
 */
package com.inet.shared.statistics.eventlog;

import com.inet.shared.statistics.api.StatisticsEntry;
import com.inet.shared.statistics.api.filter.Filter;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * This class provides the {@link StatisticsEntry} for one event log table.
 */
public class DescriptionStatisticsEntry implements StatisticsEntry
{
    /**
     * Source of every value except the parent id. It is set once and not checked, so a null table
     * throws NullPointerException on the first getter call.
     */
    private EventLogTable description;

    /**
     * @param description of the entry
     */
    public DescriptionStatisticsEntry( EventLogTable description )
    {
        this.description = description;
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public String getExtensionName()
    {
        return description.getExtensionName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return description.getTitle();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> getDataContainerIds()
    {
        // The list is immutable with exactly one element, because the table's extension name also
        // serves as its data container id.
        return Collections.singletonList(description.getExtensionName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Filter> getFilters()
    {
        return description.getFilters();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getParentId()
    {
        // Equals the extension name returned by EventLogStatisticsEntry.
        return "eventlog";
    }
}
