package com.inet.shared.statistics.server.webinterface.data;

import com.inet.annotations.JsonData;

/**
 * Simple data class for the webinterface.<br>
 * Description for the data container which should be loaded by next requests
 *
 */
@JsonData
public class DataContainerStructureDescription
{

  private String id;

  private String title;

  /**
   * Used only by JSON deserialization; the fields have no getters and are read through the
   * JsonData mapping.
   */
  @SuppressWarnings("unused")
  private DataContainerStructureDescription()
  {
    //for JSON deserialization
  }

  /**
   * @param id id of the data container
   * @param title title of the data container
   */
  public DataContainerStructureDescription(String id, String title)
  {
    this.id = id;
    this.title = title;
  }

}
