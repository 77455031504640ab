package com.inet.shared.statistics.server.webinterface.data;

import com.inet.annotations.JsonData;

import java.util.HashMap;

/**
 * The data object which is a request for a data container with all the data.
 *
 */
@JsonData
public class LoadDataContainerDetailsRequestData
{

  private String containerid;

  /**
   * Filled from the request JSON; UserLoginTable reads the keys users.id and users.logintime from
   * this map.
   */
  private HashMap<String, String> filtersettings;

  @SuppressWarnings("unused")
  private LoadDataContainerDetailsRequestData()
  {
    //for JSON deserialization
  }

  /**
   * Get the container id
   * @return container id
   */
  public String getContainerId()
  {
    return containerid;
  }

  /**
   * Get the current filter settings
   * @return filter settings
   */
  public HashMap<String, String> getFilterSettings()
  {
    // Returns the held map itself, not a copy.
    return filtersettings;
  }

}
