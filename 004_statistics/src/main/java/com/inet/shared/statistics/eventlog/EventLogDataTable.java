/*
 * Exposes one event log as a statistics table with select filters. getData opens the description's
 * event log persistence on first use and turns each event line into cells through the column
 * descriptions. It drops lines that do not match the requested filters and keeps the last 1000
 * rows read. While doing so it may collect the distinct values of each filtered column into a
 * static cache keyed by table instance. getFilters reads that cache, calling getData(null) to fill
 * it when it is empty, and builds one sorted SelectFilter per filtered column with an "all" option
 * first. getData and the cache fill in getFilters both synchronize on the table instance.
 */
package com.inet.shared.statistics.eventlog;

import com.inet.annotations.InternalApi;
import com.inet.cache.MemoryStoreMap;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.persistence.EventLogPersistence;
import com.inet.persistence.Persistence;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.filter.Filter;
import com.inet.shared.statistics.api.filter.SelectFilter;
import com.inet.shared.statistics.api.table.StatisticsTable;
import com.inet.shared.statistics.api.table.TableData;
import com.inet.usersandgroups.UsersAndGroups;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * 
 * Include a Event Log as a {@link com.inet.shared.statistics.api.DataContainer}.
 *
 */
@InternalApi
public class EventLogDataTable extends StatisticsTable
{
    /**
     * Used to detect if the current user can open user manager links to a user name.
     */
    public static final String USER_MANAGER_ACCESS = "hasUserManagerAccess";

    /**
     * Used to detect if the current user can open configuration links.
     */
    public static final String CONFIGURATION_ACCESS = "hasConfigurationAccess";

    /**
     * Shared by all tables and keyed by table instance. Each value holds one option set per
     * column, in the order of getAllColumns, with null for columns that are not filtered.
     */
    private static final MemoryStoreMap<EventLogDataTable, HashSet<SelectFilter.LocalizedOption>[]> filterCache = new MemoryStoreMap<>( 60, true );

    private final EventLogDescription description;

    /**
     * Looked up lazily by the description's extension name on the first getData call and reused
     * afterwards.
     */
    private EventLogPersistence persistence;

    /**
     * Creates an Event Log table for the given description.
     * 
     * @param description for the EventLog
     */
    public EventLogDataTable( @Nonnull EventLogDescription description )
    {
        super();
        this.description = description;
    }

    /** {@inheritDoc} */
    @Override
    public String getTitle()
    {
        return description.getTitle();
    }

    /** {@inheritDoc} */
    @Override
    @Nonnull
    public String getExtensionName()
    {
        // Prefixes the description name, so a description named x yields the container name
        // eventlog.x.
        return "eventlog." + description.getExtensionName();
    }

    /**
     * Get select filter settings for each Column.
     *
     * @return the SelectFilter for each column.
     * @see SelectFilter
     */
    /* package */ List<Filter> getFilters()
    {
        List<Filter> result = new ArrayList<>();
        List<EventLogColumnDescription> allColumns = description.getAllColumns();

        // Polls up to 1000 times with a 1 ms sleep, roughly one second, so that a fill already
        // running in another thread can finish. An interrupt returns the still empty result.
        for( int idx = 0; idx < 1000 && filterCache.get( this ) == null; idx++ )
        {
            try
            {
                Thread.sleep( 1 );
            }
            catch( InterruptedException e )
            {
                return result;
            }
        }
        HashSet<SelectFilter.LocalizedOption>[] localOptions;
        synchronized( this )
        {
            // If the cache is still empty, it is filled here under the instance lock, the same
            // monitor the synchronized getData holds.
            if( filterCache.get( this ) == null )
            {
                getData( null );//fill cache;
            }
            localOptions = filterCache.get( this );
        }
        // Index i matches the column index in allColumns. Null entries mark columns that are not
        // filtered and are skipped.
        for( int i = 0; i < localOptions.length; i++ )
        {
            if( localOptions[i] != null )
            {
                List<SelectFilter.LocalizedOption> options = new ArrayList<>();
                for( SelectFilter.LocalizedOption localizedOption : localOptions[i] )
                {
                    options.add( localizedOption );
                }
                // Options are sorted case-insensitively by display name. The "all" option is
                // inserted afterwards at position 0, so it always comes first.
                options.sort( ( o1, o2 ) -> String.CASE_INSENSITIVE_ORDER.compare( o1.getDisplayName(), o2.getDisplayName() ) );
                //add all
                options.add( 0, new SelectFilter.LocalizedOption( "statistics.entry.eventlog.all", StatisticsPlugin.MSG.getMsg( "statistics.entry.eventlog.all" ) ) );

                EventLogColumnDescription column = allColumns.get( i );
                // The filter key is the column key plus ".filter", which is exactly the key
                // getData looks up in filterSettings.
                result.add( new SelectFilter( column.getKey() + ".filter", column.getTitle(), "statistics.entry.eventlog.all", options ) );
            }
        }
        return result;
    }

    /**
     * Creates a TableData with entry for each column. It filters the list for each column with the setting in
     * filterSettings. At most the last 1000 matching entries are returned.
     * 
     * @param filterSettings a Map with Column Keys and the active filter
     * @return created {@link TableData}
     */
    @Override
    public synchronized TableData getData( Map<String, String> filterSettings )
    {
        TableData data = createHeader();
        // The table defaults to sorting on the date column key.
        data.setSort( new TableData.TableSort( "statistics.entry.date", true ) );

        List<EventLogColumnDescription> allColumns = description.getAllColumns();
        final int numEventEntries = allColumns.size();

        // Counts how many fields each event line must have: the largest source index plus one. For
        // example, columns reading sources 0, 3 and 1 give 4, which is passed to getEvents.
        int maxNeededLinePos = 0;
        for( int idx = 0; idx < numEventEntries; idx++ )
        {
            maxNeededLinePos = Math.max( maxNeededLinePos, allColumns.get( idx ).getSourceColumnIdx() + 1 );
        }
        // Holds the requested value per column. It stays null both when no filter is given and
        // when the "all" option is chosen.
        String[] reqFilter = new String[allColumns.size()];
        // Stays true when no real filter is requested or when no cache exists yet. Only then are
        // option sets rebuilt and the cache replaced at the end.
        boolean reloadFilterSettings = true;
        if( filterSettings != null )
        {
            for( int idx = 0; idx < numEventEntries; idx++ )
            {
                String filterReq = filterSettings.get( allColumns.get( idx ).getKey() + ".filter" );
                if( filterReq != null && !"statistics.entry.eventlog.all".equals( filterReq ) )
                {
                    reqFilter[idx] = filterReq;
                    // While a cache exists, a filtered request keeps the cached options and does
                    // not rebuild them.
                    reloadFilterSettings = filterCache.get( this ) == null;
                }
            }
        }
        HashSet<SelectFilter.LocalizedOption>[] localOptions = null;
        if( reloadFilterSettings )
        {
            // no filter is set or no cache exists => fill filter entries
            localOptions = new HashSet[allColumns.size()];
            // Only filtered columns get an option set. The null entries are what getFilters later
            // skips.
            for( int idx = 0; idx < numEventEntries; idx++ )
            {
                if( allColumns.get( idx ).isFiltered() )
                {
                    localOptions[idx] = new HashSet<>();
                }
            }
        }

        // Both permission checks run once per call for the current user, and the results are
        // passed to every getCellValue call.
        Map<String, Object> states = new HashMap<>();
        states.put( USER_MANAGER_ACCESS, SystemPermissionChecker.checkAccess( UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER_CREATEUSERS ) );
        states.put( CONFIGURATION_ACCESS, SystemPermissionChecker.checkAccess( Permission.CONFIGURATION ) );

        if( persistence == null )
        {
            persistence = Persistence.getInstance().getEventLogPersistence( description.getExtensionName() );
        }

        try
        {
            Iterator<String[]> events = persistence.getEvents( maxNeededLinePos );
            Deque<TableData.TableCell<?>[]> rows = new ArrayDeque<>();
            lines: while( events.hasNext() )
            {
                // Starts at -1 so that a failure in events.next(), before the column loop begins,
                // is logged as column -1.
                int idx = -1;
                try
                {
                    String[] fullLine = events.next();

                    TableData.TableCell<?>[] rowEntries = new TableData.TableCell<?>[numEventEntries];
                    boolean rejected = false;
                    for( idx = 0; idx < numEventEntries; idx++ )
                    {
                        final EventLogColumnDescription column = allColumns.get( idx );
                        final TableData.TableCell<?> cell = column.getCellValue( fullLine, states );

                        // Each column collects at most 1000 distinct options. Values are collected
                        // before the filter check, and while they are, a rejected line is still
                        // read to its end.
                        if( reloadFilterSettings && localOptions[idx] != null && localOptions[idx].size() < 1000 )
                        {
                            localOptions[idx].add( column.getFilterValue( cell ) );
                        }

                        // The requested value is compared with the cell key, not with its display
                        // text.
                        if( reqFilter[idx] != null && !reqFilter[idx].equals( cell.getKey() ) )
                        {
                            // When options are not being collected, the rest of the line is not
                            // needed and the next line is read at once.
                            if( !reloadFilterSettings )
                            {
                                continue lines;
                            }
                            rejected = true;
                        }

                        rowEntries[idx] = cell;
                    }
                    if( rejected )
                    {
                        continue;
                    }
                    rows.add( rowEntries );
                    // Acts as a sliding window. With 1500 matching lines, the first 500 are
                    // dropped and the last 1000 stay in the order they were read.
                    if( rows.size() > 1000 )
                    {
                        rows.removeFirst();
                    }
                }
                catch( Throwable ex )
                {
                    // A line that fails to parse is only logged at debug level and skipped, so one
                    // bad line does not stop the rest of the table.
                    StatisticsPlugin.LOGGER.debug( description.getExtensionName() + " at column " + idx + " ", ex );
                }
            }
            for( TableData.TableCell<?>[] row : rows )
            {
                data.addRow( row );
            }
        }
        catch( Exception ex )
        {
            // If reading the log fails, the error is logged and the table is still returned with
            // whatever rows were added before the failure.
            StatisticsPlugin.LOGGER.error( ex );
        }

        if( reloadFilterSettings )
        {
            // A filtered request made while a cache already exists leaves that cache untouched.
            filterCache.put( this, localOptions );
        }
        return data;
    }

    /**
     * Create the header for a Event Log Table
     * 
     * @return {@link TableData}
     */
    public TableData createHeader()
    {
        List<EventLogColumnDescription> allColumns = description.getAllColumns();
        TableData.TableHeader[] headers = new TableData.TableHeader[allColumns.size()];
        for( int col = 0; col < headers.length; col++ )
        {
            EventLogColumnDescription column = allColumns.get( col );
            TableData.ColumnType columnType = column.getColumnType();
            // Details columns get a null key in their header, while all other column types use the
            // column key.
            String key = columnType == TableData.ColumnType.details ? null : column.getKey();
            headers[col] = new TableData.TableHeader( columnType, key, column.getTitle() );
        }
        return new TableData( headers );
    }
}
