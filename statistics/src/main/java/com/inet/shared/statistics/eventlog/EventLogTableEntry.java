/*
 * Represents one event log table as a statistics entry below the "eventlog" parent entry, handing
 * every call on to an EventLogDataTable. Its extension name and its single data container id are
 * both the table's "eventlog."-prefixed name. Its filters are the table's drop-downs, whose
 * creation may read the whole log to fill the filter cache.
 */
package com.inet.shared.statistics.eventlog;

import com.inet.shared.statistics.api.StatisticsEntry;
import com.inet.shared.statistics.api.filter.Filter;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * An entry for the table of an eventlog.
 */
public class EventLogTableEntry implements StatisticsEntry {

  private EventLogDataTable table;

  /**
   * @param table is the view of the eventlog
   */
  public EventLogTableEntry( EventLogDataTable table ) {
    this.table = table;
  }

  @Override
  public @Nonnull String getExtensionName() {
    return table.getExtensionName();
  }

  @Override
  public String getName() {
    return table.getTitle();
  }

  @Override
  public List<String> getDataContainerIds() {
    return Collections.singletonList( table.getExtensionName() );
  }

  @Override
  public List<Filter> getFilters() {
    return table.getFilters();
  }

  @Override
  public String getParentId() {
    return "eventlog";
  }

}
