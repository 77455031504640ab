package com.inet.shared.statistics.eventlog;

import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.StatisticsEntry;
import com.inet.shared.statistics.api.filter.Filter;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Description of the eventlog statistics entry for a list.
 */
public class EventLogEntry implements StatisticsEntry {

  @Override
  public @Nonnull String getExtensionName() {
    return "eventlog";
  }

  @Override
  public String getName() {
    return StatisticsPlugin.MSG.getMsg( "statistics.entry.eventlog" );
  }

  /**
   * The eventlog entry has no data container of its own.
   * 
   * @return an empty list
   */
  public ArrayList<String> createDataContainerIds() {
    // A new list each call, so callers may change it freely.
    return new ArrayList<>();
  }

  @Override
  public List<Filter> getFilters() {
    // Returns null, not an empty list.
    return null;
  }

  @Override
  public String getParentId() {
    // No parent. EventLogTableEntry names "eventlog" as its parent.
    return null;
  }

  @Override
  public List<String> getDataContainerIds() {
    return createDataContainerIds();
  }

}
