/*
 * Describes the job manager event log as the base columns without the data column, followed by
 * filterable job id and job name columns read from source fields 6 and 7. When persistence is not
 * file based, getAllColumns then appends the node column at source index 8, one past the highest
 * index here.
 */
package com.inet.shared.statistics.eventlog;

import com.inet.shared.statistics.StatisticsPlugin;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Definition of jobmanager eventlog files
 */
public class JobManagerEventLogDescription extends EventLogDescription {

  @Override
  public @Nonnull String getExtensionName() {
    return "jobmanager";
  }

  @Override
  public @Nonnull String getTitle() {
    return StatisticsPlugin.MSG.getMsg("statistics.entry.eventlog.jobmanager");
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
    descriptions
        .add( new EventLogColumnDescription( StatisticsPlugin.MSG, "statistics.entry.eventlog.jobid",
            EventLogColumnDescription.STRING_FILTERED, 6 ) );
    descriptions
        .add( new EventLogColumnDescription( StatisticsPlugin.MSG, "statistics.entry.eventlog.jobname",
            EventLogColumnDescription.STRING_FILTERED, 7 ) );
    return descriptions;
  }
}
