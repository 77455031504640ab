/*
 * Describes the security event log as the base columns without the data column, followed by
 * filterable columns for IP address, browser, operating system and URI, read from source fields 6
 * to 9. Since all four are filterable, each gets its own drop-down from
 * EventLogDataTable.getFilters. When persistence is not file based, getAllColumns appends the node
 * column at source index 10.
 */
package com.inet.shared.statistics.eventlog;

import com.inet.shared.statistics.StatisticsPlugin;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Definition of security eventlog files
 */
public class SecurityEventLogDescription extends EventLogDescription {

  @Override
  public @Nonnull String getExtensionName() {
    return "security";
  }

  @Override
  public @Nonnull String getTitle() {
    return StatisticsPlugin.MSG.getMsg("statistics.entry.eventlog.security");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected @Nonnull List<EventLogColumnDescription> getColumns() {
    List<EventLogColumnDescription> descriptions = super.getColumns();
    for( int i = 0; i < descriptions.size(); i++ ) {
      // The loop stops at the first match, so at most one column is removed.
      if( descriptions.get( i ).getKey() == EventLogDescription.COL_DATA ) {
        // the data column is dropped
        descriptions.remove( i );
        break;
      }
    }
    descriptions.add( new EventLogColumnDescription( StatisticsPlugin.MSG, "statistics.entry.eventlog.ipaddr",
        EventLogColumnDescription.STRING_FILTERED, 6 ) );
    descriptions.add( new EventLogColumnDescription( StatisticsPlugin.MSG, "statistics.entry.eventlog.browser",
        EventLogColumnDescription.STRING_FILTERED, 7 ) );
    descriptions.add( new EventLogColumnDescription( StatisticsPlugin.MSG, "statistics.entry.eventlog.os",
        EventLogColumnDescription.STRING_FILTERED, 8 ) );
    descriptions.add( new EventLogColumnDescription( StatisticsPlugin.MSG, "statistics.entry.eventlog.uri",
        EventLogColumnDescription.STRING_FILTERED, 9 ) );
    return descriptions;
  }
}
