/*
 * Describes the system event log as the base columns without the data column, leaving date,
 * account, event and message. When persistence is not file based, getAllColumns appends the node
 * column at source index 6, since max(6, 4 + 1) is 6.
 */
package com.inet.shared.statistics.eventlog;

import com.inet.shared.statistics.StatisticsPlugin;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Definition of system eventlog files
 */
public class SystemEventLogDescription extends EventLogDescription {

  @Override
  public @Nonnull String getExtensionName() {
    return "system";
  }

  @Override
  public @Nonnull String getTitle() {
    return StatisticsPlugin.MSG.getMsg("statistics.entry.eventlog.system");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public @Nonnull List<EventLogColumnDescription> getColumns() {
    List<EventLogColumnDescription> descriptions = super.getColumns();
    for( int i = 0; i < descriptions.size(); i++ ) {
      if( descriptions.get( i ).getKey() == EventLogDescription.COL_DATA ) {
        // the data column is dropped
        descriptions.remove( i );
        break;
      }
    }
    return descriptions;
  }
}
