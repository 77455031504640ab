package com.inet.shared.diagnostics.shared.model;

import com.inet.annotations.JsonData;

/**
 * Parameter for the widget detail requests
 */
@JsonData
public class DetailsParam
{
  /**
   * Must match the key of a DiagnosticWidget to find its provider.
   */
  private String widgetKey;

  /**
   * A primitive, so it is 0 until set.
   */
  private int dataMax;

  /**
   * @return the widget key for the identifier
   */
  public String getWidgetKey()
  {
    return widgetKey;
  }

  /**
   * Set the widget key for the identifier
   * 
   * @param widgetKey the identifier of the widget provider
   */
  public void setWidgetKey( String widgetKey )
  {
    this.widgetKey = widgetKey;
  }

  /**
   * @return the maximum entries which should be returned
   */
  public int getDataMax()
  {
    return dataMax;
  }

  /**
   * Set how many entries a widget should return
   * 
   * @param dataMax maximum entries which should be returned
   */
  public void setDataMax( int dataMax )
  {
    this.dataMax = dataMax;
  }
}
