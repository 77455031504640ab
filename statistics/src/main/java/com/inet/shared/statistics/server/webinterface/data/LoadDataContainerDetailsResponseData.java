package com.inet.shared.statistics.server.webinterface.data;

import com.inet.annotations.JsonData;

/**
 * The data class which will be sent to the web interface<br>
 * This data class contains all the data from the data container.
 *
 */
@JsonData
public class LoadDataContainerDetailsResponseData
{
  
  /**
   * Typed as Object so one response can carry table, chart or other data; the type string tells
   * the client how to read it.
   */
  private Object data;
  private String type;

  /**
   * @param type the container type (table, chart, etc)
   * @param data the converted data
   */
  public LoadDataContainerDetailsResponseData(String type, Object data)
  {
    this.type = type;
    this.data = data;
  }

}
