/*
 * The top-level statistics entry for the event log. It has the fixed extension name "eventlog", a
 * localized title, no filters and no parent.
 */
package com.inet.shared.statistics.eventlog;

import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.StatisticsEntry;
import com.inet.shared.statistics.api.filter.Filter;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class EventLogStatisticsEntry implements StatisticsEntry
{

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public String getExtensionName()
    {
        return "eventlog";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        // The title is looked up in the plugin's message resources under this key.
        return StatisticsPlugin.MSG.getMsg("statistics.entry.eventlog");
    }

    public ArrayList<String> newDataContainerIds()
    {
        // A new mutable list is built on each call, so callers never share or alter each other's
        // list.
        return new ArrayList<>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Filter> getFilters()
    {
        // Returns null rather than an empty list, so callers must check before iterating.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getParentId()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List getDataContainerIds()
    {
        return newDataContainerIds();
    }
}
