package com.inet.shared.statistics.eventlog;

import com.inet.cache.MemoryStoreMap;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.persistence.EventLogPersistence;
import com.inet.persistence.Persistence;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.filter.Filter;
import com.inet.shared.statistics.api.filter.SelectFilter;
import com.inet.shared.statistics.api.filter.SelectFilter.LocalizedOption;
import com.inet.shared.statistics.api.table.StatisticsTable;
import com.inet.shared.statistics.api.table.TableData;
import com.inet.shared.statistics.api.table.TableData.ColumnType;
import com.inet.shared.statistics.api.table.TableData.TableCell;
import com.inet.shared.statistics.api.table.TableData.TableHeader;
import com.inet.shared.statistics.api.table.TableData.TableSort;
import com.inet.usersandgroups.UsersAndGroups;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A statistic tab for an event log, see {@link EventLogDescription}
 * <p>
 * This tab displays the most recent events of the persistence.
 */
public class EventLogTable extends StatisticsTable
{
    /**
     * A cache for the possible selection filter values of each table.
     * <p>
     * Entries that are not used are removed after a timeout, so that no larger set of data uses the memory permanently.
     */
    private static final MemoryStoreMap<EventLogTable, HashSet<LocalizedOption>[]> filterCache = new MemoryStoreMap<>();
    static
    {
        // a timeout when not used
        filterCache.setTimeout( 60, true );

    }

    private final EventLogDescription description;

    private EventLogPersistence persistence;

    /**
     * Create a new instance of {@link EventLogTable}
     *
     * @param description the description of this table
     */
    public EventLogTable( @Nonnull EventLogDescription description )
    {
        this.description = description;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle()
    {
        return description.getTitle();
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public String getExtensionName()
    {
        // The prefix keeps table names apart from other extension names.
        return "eventlog." + description.getExtensionName();
    }

    /**
     * Returns the selection filters for all filtered columns.
     *
     * @return the filters
     */
    List<Filter> getFilters()
    {
        List<Filter> filters = new ArrayList<>();

        // get all columns and add filters, if necessary
        List<EventLogColumnDescription> columns = description.getColumns();

        // Waits for up to 1000 one-millisecond sleeps for a running getData to fill the cache. If
        // interrupted, it returns without filters.
        int waited = 0;
        while( waited < 1000 )
        {
            if( filterCache.get( this ) != null )
            {
                break;
            }
            try
            {
                Thread.sleep( 1 );
                waited++;
            }
            catch( InterruptedException e )
            {
                return filters;
            }
        }
        HashSet<LocalizedOption>[] filterValues;
        // Uses the same lock as the synchronized getData, so only one pass per table fills the
        // cache.
        synchronized( this )
        {
            // Calling getData with null applies no filter, so possibleFilter stays true and the
            // cache is filled.
            if( filterCache.get( this ) == null )
            {
                getData( null );
            }
            filterValues = filterCache.get( this );
        }

        // Index i matches column i; columns that are not filtered have a null set.
        for( int i = 0; i < filterValues.length; i++ )
        {
            if( filterValues[i] == null )
            {
                // no filter for this column
                continue;
            }
            // get all keys from the set and turn them into a sorted list
            List<LocalizedOption> options = new ArrayList<>();
            for( LocalizedOption key : filterValues[i] )
            {
                options.add( key );
            }
            options.sort( ( o1, o2) -> String.CASE_INSENSITIVE_ORDER.compare( o1.getDisplayName(), o2.getDisplayName() ) );
            // The "all" option is placed first after sorting and is also the default; getData
            // treats this key as no filter.
            options.add( 0, new LocalizedOption( "statistics.entry.eventlog.all", StatisticsPlugin.MSG.getMsg( "statistics.entry.eventlog.all" ) ) );
            EventLogColumnDescription column = columns.get( i );
            // The name is the column key plus ".filter", which is the same name getData reads from
            // filterSettings.
            filters.add( new SelectFilter( column.getKey() + ".filter", column.getTitle(), "statistics.entry.eventlog.all", options ) );
        }

        return filters;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized TableData getData( Map<String, String> filterSettings )
    {
        // method is synchronized, because the cache per entry needs to be synchronized
        TableData table = createTableData();
        table.setSort( new TableSort( "statistics.entry.date", true ) );

        // get all columns and add filters, if necessary
        List<EventLogColumnDescription> columns = description.getColumns();
        int columnCount = columns.size();
        int maxSourceData = 0;
        // Number of fields to read is the highest source index plus 1; the default columns use 0,
        // 2, 3, 4 and 5, so 6 fields are read.
        for( int i = 0; i < columnCount; i++ )
        {
            // The index starts at 0
            maxSourceData = Math.max( maxSourceData, columns.get( i ).getSourceColumnIdx() + 1 );
        }

        // get the filter values
        String[] filterValues = new String[columnCount];
        boolean possibleFilter = true;
        if( filterSettings != null )
        {
            for( int i = 0; i < columnCount; i++ )
            {
                String filterValue = filterSettings.get( columns.get( i ).getKey() + ".filter" );
                if( filterValue != null && !"statistics.entry.eventlog.all".equals( filterValue ) )
                {
                    filterValues[i] = filterValue;
                    // With an active filter, values are collected only if the cache is empty. A
                    // row that does not match is then still read to its end for them.
                    possibleFilter = filterCache.get( this ) == null;
                }
            }
        }

        // collect the possible filter values
        HashSet<LocalizedOption>[] possibleFilterValues = null;
        if( possibleFilter )
        {
            possibleFilterValues = new HashSet[columnCount];
            for( int i = 0; i < columnCount; i++ )
            {
                if( columns.get( i ).isFiltered() )
                {
                    possibleFilterValues[i] = new HashSet<>();
                }
            }
        }

        // check, if the user has the permission UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER
        Map<String, Object> permissionStates = new HashMap<>();
        permissionStates.put( EventLogDataTable.USER_MANAGER_ACCESS,
                              SystemPermissionChecker.checkAccess( UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER ) );

        // open the persistence
        if( persistence == null )
        {
            // Opened once per table, using the description's name without the "eventlog." prefix.
            persistence = Persistence.getInstance().getEventLogPersistence( description.getExtensionName() );
        }

        try
        {
            Iterator<String[]> iterator = persistence.getEvents( maxSourceData );
            final int maxEntries = 1000;
            ArrayDeque<TableCell[]> lastRows = new ArrayDeque<TableCell[]>();
            ROW: while( iterator.hasNext() )
            {
                try
                {
                    String[] line = iterator.next();
                    TableCell[] rowData = new TableCell[columnCount];
                    boolean rejected = false;
                    for( int j = 0; j < columnCount; j++ )
                    {
                        EventLogColumnDescription column = columns.get( j );
                        TableCell value = column.getCellValue( line, permissionStates );
                        if( possibleFilter && possibleFilterValues[j] != null )
                        {
                            // Each column keeps at most 1000 distinct filter values; later new
                            // values are ignored.
                            if( possibleFilterValues[j].size() < maxEntries )
                            {
                                // only add new entries if the list is not to big
                                possibleFilterValues[j].add( column.getFilterValue( value ) );
                            }
                        }
                        // The filter is compared with the cell key, not the displayed text,
                        // matching the key that getFilterValue offers.
                        if( filterValues[j] != null && !filterValues[j].equals( value.getKey() ) )
                        {
                            if( !possibleFilter )
                            {
                                continue ROW;
                            }
                            // the later columns of a rejected row still give their filter values
                            rejected = true;
                        }
                        rowData[j] = value;
                    }
                    if( rejected )
                    {
                        continue;
                    }
                    // Only the last 1000 matching rows the iterator delivers are kept; older ones
                    // are dropped from the front.
                    lastRows.add( rowData );
                    if( lastRows.size() > maxEntries )
                    {
                        lastRows.removeFirst();
                    }
                }
                catch( Throwable e )
                {
                    // A row that cannot be converted is logged at debug level and skipped; the
                    // remaining rows are still read.
                    StatisticsPlugin.LOGGER.debug( e );
                }
            }
            // the table is limited to the last 1000 entries
            for( TableCell[] rowData : lastRows )
            {
                table.addRow( rowData );
            }
        }
        catch( Exception e )
        {
            StatisticsPlugin.LOGGER.error( e );
        }


        // Stored even if reading stopped early; later calls reuse these values until the cache
        // entry times out.
        if( possibleFilter )
        {
            // we put the filters in the cache to have a timeout
            filterCache.put( this, possibleFilterValues );
        }

        return table;
    }

    /**
     * Create the table data from the description. Only the headers will be added.
     *
     * @return a {@link TableData} instance
     */
    public TableData createTableData()
    {
        List<EventLogColumnDescription> columns = description.getColumns();
        TableHeader[] headers = new TableHeader[columns.size()];
        for( int i = 0; i < headers.length; i++ )
        {
            EventLogColumnDescription column = columns.get( i );
            ColumnType columnType = column.getColumnType();
            // The details column gets no sort key, so it cannot be sorted.
            String sortable = columnType == ColumnType.details ? null : column.getKey();
            headers[i] = new TableHeader( columnType, sortable, column.getTitle() );
        }
        return new TableData( headers );
    }

}
