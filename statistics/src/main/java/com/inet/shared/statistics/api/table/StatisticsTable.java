package com.inet.shared.statistics.api.table;

import com.inet.annotations.InternalApi;
import com.inet.shared.statistics.api.DataContainer;

import java.util.Map;

/**
 * Definition for a table to visualize the statistics result
 */
@InternalApi
public abstract class StatisticsTable implements DataContainer {

  /**
   * The type string is the enum constant's name, so renaming the constant changes the value every
   * table reports.
   */
  @Override
  public String getType() {
    return DataContainerType.table.name();
  }

  /**
   * @param filter the filter values for the table
   * @return the table data
   */
  @Override
  public abstract TableData getData( Map<String, String> filter );


}
