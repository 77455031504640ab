package com.inet.shared.statistics.eventlog;

import com.inet.annotations.InternalApi;
import com.inet.http.servlet.SessionStore;
import com.inet.lib.util.StringFunctions;
import com.inet.persistence.Persistence;
import com.inet.plugin.NamedExtension;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.table.TableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Definition for an event log extension
 */
@InternalApi
public abstract class EventLogDescription implements NamedExtension {

  /**
   * Column name of the collected data extracted by the logging
   */
  public static final String COL_DATA = "statistics.entry.eventlog.data";

  /**
   * Built once by getAllColumns and unmodifiable afterwards. Subclasses shape it only through
   * getColumns.
   */
  private List<EventLogColumnDescription> columns;

  /**
   * Evaluated once when the class is loaded.
   */
  protected static final boolean USERMANAGER_LOADED =
      ServerPluginManager.getInstance().isPluginLoaded( "usersandgroupsmanager" );

  /**
   * @return a readable name
   */
  public @Nonnull String getTitle() {
    return getExtensionName();
  }

  /**
   * Creates descriptions for the minimum eventlog columns a normal table has.
   * The final columns may differ depending on the file persistence or the table could be extended.
   * 
   * @return the colum descriptions
   */
  protected @Nonnull List<EventLogColumnDescription> getColumns() {
    // Returns a new mutable list on every call so subclasses can remove and add entries. Source
    // fields used: 0 date, 1 and 2 account, 3 event, 4 message, 5 data.
    List<EventLogColumnDescription> columns = new ArrayList<>();
    columns.add( new EventLogColumnDescription( StatisticsPlugin.MSG, "statistics.entry.eventlog.date",
        EventLogColumnDescription.DATETIME, 0 ) );
    columns.add( new EventLogColumnDescription( StatisticsPlugin.MSG, "statistics.entry.eventlog.account",
        EventLogColumnDescription.STRING_FILTERED, 2 ) {
      /**
       * Inject a link to the user details
       */
      @Override
      public TableData.TableCell<?> getCellValue( String[] line, @Nonnull Map<String, Object> states ) {
        // The key is field 1, while field 2 supplies the display name.
        String user = line[1];

        String link = null;
        if( !StringFunctions.isEmpty( user ) && USERMANAGER_LOADED ) {
          // A missing state counts as no access, so no link is built.
          if( Objects.requireNonNullElse( (Boolean)states.get( EventLogDataTable.USER_MANAGER_ACCESS ), Boolean.FALSE ) ) {
            link = SessionStore.getRootURL() + "usersandgroups/user/" + user;
          }
        }

        return new TableData.TableCell<>( user, line[2], link );
      }
    } );
    columns.add( new EventLogColumnDescription( StatisticsPlugin.MSG, "statistics.entry.eventlog.event",
        EventLogColumnDescription.CAMELCASE_FILTERED, 3 ) );
    columns.add( new EventLogColumnDescription( StatisticsPlugin.MSG, "statistics.entry.eventlog.msg",
        EventLogColumnDescription.STRING, 4 ) );
    columns.add( new EventLogColumnDescription( StatisticsPlugin.MSG, COL_DATA, EventLogColumnDescription.DETAILS, 5 ) );
    return columns;
  }

  /**
   * @return a list of descriptions for the columns of an eventlog table
   */
  @Nonnull
  public List<EventLogColumnDescription> getAllColumns() {
    if( columns == null ) {
      List<EventLogColumnDescription> cols = getColumns();
      if( !Persistence.isFilePersistence() ) {
        // The node column goes after the highest source index in use, and never before 6. With web
        // server error columns up to 15, it lands at 16.
        int idx = 6;
        for( EventLogColumnDescription col : cols ) {
          idx = Math.max( idx, col.getSourceColumnIdx() + 1 );
        }
        cols.add( new EventLogColumnDescription( StatisticsPlugin.MSG, "statistics.entry.eventlog.node",
            EventLogColumnDescription.STRING_FILTERED, idx ) );
      }
      // Adding or removing on the returned list throws UnsupportedOperationException.
      columns = Collections.unmodifiableList( cols );
    }
    return columns;
  }
}
