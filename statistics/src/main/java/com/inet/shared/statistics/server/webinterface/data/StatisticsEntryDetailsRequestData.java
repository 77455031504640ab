package com.inet.shared.statistics.server.webinterface.data;

import com.inet.annotations.JsonData;

/**
 * This class is to transfer the id of a statistics entry.
 *
 */
@JsonData
public class StatisticsEntryDetailsRequestData
{

  /**
   * Filled only from the request JSON; the class has no setter or constructor with arguments.
   */
  private String statisticsEntryId;

  /**
   * The id of the statistics entry
   * 
   * @return the id
   */
  public String getStatisticsEntryId()
  {
    return statisticsEntryId;
  }

}
