package com.inet.shared.statistics.server.entries.memory;

import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.StatisticsEntry;
import com.inet.shared.statistics.api.filter.Filter;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Contains memory information. Shows details and graphs.
 */
public class MemoryEntry implements StatisticsEntry
{

    /**
     * IDs are appended in call order, and duplicates are not checked.
     */
    private ArrayList<String> dataContainerIds = new ArrayList<>();

    /**
     * A container id is unique for an entry.
     * 
     * @param containerId String
     */
    public void addDataContainerId( String containerId )
    {
        dataContainerIds.add( containerId );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return StatisticsPlugin.MSG.getMsg( "statistics.entry.memory" );
    }

    /**
     * @return ArrayList with all containers ids
     */
    public ArrayList<String> getContainerIds()
    {
        // Returns the live list, not a copy, so changes by the caller affect this entry.
        return dataContainerIds;
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public String getExtensionName()
    {
        return "memory";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Filter> getFilters()
    {
        // There are no filters, and null is returned rather than an empty list.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getParentId()
    {
        // Top-level entry without a parent.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List getDataContainerIds()
    {
        return getContainerIds();
    }
}
