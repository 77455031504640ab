package com.inet.shared.statistics.server.webinterface.data;

import com.inet.annotations.JsonData;

import java.util.ArrayList;
import java.util.List;

/**
 * The response data class for loading all statistic entries.
 *
 */
@JsonData
public class LoadStatisticEntriesResponseData
{

  private List<StatisticsEntryDescription> entries = new ArrayList<StatisticsEntryDescription>();

  /**
   * @param entries List of the descriptions of all statistic entries.
   */
  public LoadStatisticEntriesResponseData(List<StatisticsEntryDescription> entries)
  {
    // The given list replaces the default empty list, so passing null sends null rather than an
    // empty list.
    this.entries = entries;
  }

}
