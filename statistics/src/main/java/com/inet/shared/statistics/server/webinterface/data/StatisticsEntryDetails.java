package com.inet.shared.statistics.server.webinterface.data;

import com.inet.annotations.JsonData;
import com.inet.shared.statistics.api.filter.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of a statistic entry to initialize the view (datacontainer, filter).
 * 
 */
@JsonData
public class StatisticsEntryDetails
{
  /**
   * Starts empty and only grows through addDataContainer.
   */
  private List<DataContainerStructureDescription> dataContainer = new ArrayList<DataContainerStructureDescription>();
  /**
   * Stays null until setFilters is called.
   */
  private List<Filter> filters;

  /**
   * Add a new data container to the details.
   *
   * @param desc the description of the data container
   */
  public void addDataContainer(DataContainerStructureDescription desc)
  {
    this.dataContainer.add(desc);
  }

  /**
   * Set the filters
   * 
   * @param filters the filter
   */
  public void setFilters(List<Filter> filters)
  {
    // Stores the given list itself, so later changes by the caller show up here.
    this.filters = filters;
  }
}
