/*
 * Turns the events of one event log, read through the persistence layer, into table data and
 * select filters for the statistics client. getData reads every event, maps each line through the
 * column descriptions of the EventLogDescription and keeps the newest 1000 matching rows. Unless a
 * filter is active while options are already cached, it also collects up to 1000 distinct options
 * per filterable column into a static cache keyed by this table. getFilters reads that cache,
 * calling getData(null) if it is still empty, and builds one drop-down per filterable column.
 * getData is synchronized, and getFilters fills the cache inside a block on the same monitor.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Data container for a eventlog data
 */
@InternalApi
public class EventLogDataTable extends StatisticsTable {

  /**
   * The user has access to the user manager
   */
  public static final String USER_MANAGER_ACCESS = "hasUserManagerAccess";

  /**
   * The user has configuration access
   */
  public static final String CONFIGURATION_ACCESS = "hasConfigurationAccess";

  /**
   * Filter options per table instance, holding one set per column indexed like getAllColumns, with
   * null for columns that are not filterable. Only getData writes it, at the end of a read, and
   * getFilters reads it.
   */
  private static final MemoryStoreMap<EventLogDataTable, HashSet<SelectFilter.LocalizedOption>[]> filterCache =
      new MemoryStoreMap<EventLogDataTable, HashSet<SelectFilter.LocalizedOption>[]>( 60, true );

  private final EventLogDescription definition;

  /**
   * Looked up on the first getData call and reused by every later call.
   */
  private EventLogPersistence persistence;

  /**
   * @param description of the underlying eventlog
   */
  public EventLogDataTable( @Nonnull EventLogDescription description ) {
    this.definition = description;
  }

  @Override
  public String getTitle() {
    return definition.getTitle();
  }

  @Override
  public @Nonnull String getExtensionName() {
    // The same name serves as the single data container id in EventLogTableEntry.
    return "eventlog." + definition.getExtensionName();
  }

  /**
   * @return all filters of the table data 
   */
  List<Filter> getFilters() {
    ArrayList<Filter> filters = new ArrayList<Filter>();
    List<EventLogColumnDescription> columns = definition.getAllColumns();
    // Polls in 1 ms steps for at most about a second, so that a getData already running in another
    // thread can publish the options first. An interrupt ends the method with an empty filter
    // list.
    int waited = 0;
    // wait for not more than one second
    while( waited < 1000 && filterCache.get( this ) == null ) {
      try {
        Thread.sleep( 1 );
        waited += 1;
      } catch( InterruptedException e ) {
        return filters;
      }
    }
    HashSet<SelectFilter.LocalizedOption>[] cache;
    // Checked again under the monitor that getData also holds, so only one thread reads the log to
    // fill the cache. A null filter map makes getData collect options for every filterable column.
    synchronized( this ) {
      if( filterCache.get( this ) == null ) {
        // load data and fill the cache
        getData( null );
      }
      cache = filterCache.get( this );
    }
    // Index i matches the column index because getData sizes the array by getAllColumns; null
    // entries belong to columns that are not filterable.
    for( int i = 0; i < cache.length; i++ ) {
      if( cache[i] == null ) {
        continue;
      }
      // The options are sorted by display name, ignoring case, and preceded by the "all" option,
      // whose id is also the filter's default value and which getData treats as no filter.
      List<SelectFilter.LocalizedOption> values = new ArrayList<>();
      for( SelectFilter.LocalizedOption filterOption : cache[i] ) {
        values.add(filterOption);
      }
      // sort filtervalues
      values.sort((a,b) -> String.CASE_INSENSITIVE_ORDER.compare(a.getDisplayName(), b.getDisplayName()));
      // show a value for all entries
      values.add(0, new SelectFilter.LocalizedOption("statistics.entry.eventlog.all", StatisticsPlugin.MSG
          .getMsg("statistics.entry.eventlog.all")));
      EventLogColumnDescription desc = columns.get( i );
      // The id key + ".filter" is the same name that getData looks up in its filter map.
      filters.add( new SelectFilter( desc.getKey() + ".filter", desc.getTitle(), "statistics.entry.eventlog.all",
          values ) );
    }
    return filters;
  }

  /**
   * @return a table object that will be converted to JSON and send to the client
   */
  @Override
  public synchronized TableData getData( Map<String, String> filter ) {
    TableData table = createHeader();
    // By default the newest date comes first.
    table.setSort( new TableData.TableSort( "statistics.entry.eventlog.date", true ) );
    List<EventLogColumnDescription> columns = definition.getAllColumns();
    int columnCount = columns.size();
    String[] filtervalues = new String[columnCount];
    // Stays true unless an active filter value is found, in which case it becomes whether the
    // cache is still empty. So an unfiltered call always rebuilds the options, while a filtered
    // call rebuilds them only when none are cached yet.
    boolean initFilter = true;
    if( filter != null ) {
      for( int i = 0; i < columnCount; i++ ) {
        String value = filter.get( columns.get( i ).getKey() + ".filter" );
        if( value != null && !"statistics.entry.eventlog.all".equals( value ) ) {
          filtervalues[i] = value;
          initFilter = filterCache.get( this ) == null;
        }
      }
    }
    HashSet<SelectFilter.LocalizedOption>[] cache = null;
    if( initFilter ) {
      // Fresh sets are created only for filterable columns; the finished array replaces the cached
      // one at the end of the call.
      cache = new HashSet[columnCount];
      for( int i = 0; i < columnCount; i++ ) {
        if( columns.get( i ).isFiltered() ) {
          cache[i] = new HashSet<>();
        }
      }
    }
    // Permission flags are computed once per call and passed to every column's getCellValue; the
    // account column reads USER_MANAGER_ACCESS to decide whether to add a user link.
    Map<String, Object> states = new HashMap<>();
    states.put( USER_MANAGER_ACCESS,
        SystemPermissionChecker.checkAccess( UsersAndGroups.PERMISSION_USERS_AND_GROUPS_MANAGER_CREATEUSERS ) );
    states.put( CONFIGURATION_ACCESS, SystemPermissionChecker.checkAccess( Permission.CONFIGURATION ) );
    if( persistence == null ) {
      persistence = Persistence.getInstance().getEventLogPersistence( definition.getExtensionName() );
    }
    try {
      Iterator<String[]> it = persistence.getEvents();
      // Holds the newest 1000 accepted rows: once a row takes the count past 1000, the oldest is
      // dropped. For example, 1500 matching events leave events 501 to 1500, in read order.
      ArrayDeque<TableData.TableCell<?>[]> rows = new ArrayDeque<TableData.TableCell<?>[]>(); // max rows is limited
      nextRowJump: while( it.hasNext() ) {
        // Remains -1 when it.next() itself fails, so the debug log tells a read failure from a
        // column failure.
        int col = -1;
        try {
          String[] line = it.next();

          TableData.TableCell<?>[] data = new TableData.TableCell[columnCount];
          boolean rejected = false;
          for( int i = 0; i < columnCount; i++ ) {
            col = i;
            EventLogColumnDescription column = columns.get( col );
            TableData.TableCell<?> value = column.getCellValue( line, states );
            // Collection stops for a column once its set holds 1000 distinct options.
            if( initFilter && cache[i] != null && cache[i].size() < 1000 ) {
              // init value for the filter drop down
              cache[i].add( column.getFilterValue( value ) );
            }
            // A row is skipped at the first column whose key differs from its filter value. While
            // options are collected, its later columns are still read for them.
            if( filtervalues[i] != null && !filtervalues[i].equals( value.getKey() ) ) {
              // Without option collection, the rest of the row is not read.
              if( !initFilter ) {
                continue nextRowJump;
              }
              rejected = true;
            }
            data[i] = value;
          }
          if( rejected ) {
            continue;
          }
          rows.add( data );
          if( rows.size() > 1000 ) {
            rows.removeFirst();
          }
        } catch( Throwable e ) {
          // A bad line is logged at debug level and skipped, and reading goes on with the next
          // event.
          StatisticsPlugin.LOGGER.debug( definition.getExtensionName() + " at column " + col + " ", e );
        }
      }
      for( TableData.TableCell<?>[] data : rows ) {
        table.addRow( data );
      }
    } catch( Exception e ) {
      // If this happens, none of the rows collected so far are added, and the table goes back with
      // its header only.
      StatisticsPlugin.LOGGER.error( e );
    }
    // Options are stored even after a failed read, so the cache then holds what was collected up
    // to that point.
    if( initFilter ) {
      filterCache.put( this, cache );
    }
    return table;
  }

  /**
   * @return a new header object with all necessary cells
   */
  public TableData createHeader() {
    List<EventLogColumnDescription> columns = definition.getAllColumns();
    TableData.TableHeader[] header = new TableData.TableHeader[columns.size()];
    for( int i = 0; i < header.length; i++ ) {
      EventLogColumnDescription column = columns.get( i );
      TableData.ColumnType type = column.getColumnType();
      // Details columns get a null key so their title is not translated by key; all other columns
      // pass their message key.
      String key = type == TableData.ColumnType.details ? null : column.getKey();
      header[i] = new TableData.TableHeader( type, key, column.getTitle() );
    }
    return new TableData( header );
  }
}
