package com.inet.shared.statistics.server.webinterface.echarts;

import com.inet.annotations.JsonData;

/**
 * The configuration of an x or y axis
 *
 */
@JsonData
public class EChartsAxisConfig
{
  
  /**
   * Defaults to "value"; the other allowed values are "category" and "time".
   */
  private String type = "value";
  /**
   * min and max are boxed so null leaves the bound open, while minPan and maxPan are primitives
   * and default to 0.
   */
  private Long min;
  private Long max;
  private long minPan;
  private long maxPan;
  private String tickFormat;
  /**
   * Two decimals unless set otherwise.
   */
  private int tickDecimals = 2;
  private String title;

  /**
   * @return the type: "value", "category" or "time"
   */
  public String getType()
  {
    return type;
  }

  /**
   * Set the scale type
   *
   * @param type value (default), "category" or "time"
   */
  public void setType( String type )
  {
    this.type = type;
  }

  /**
   * @return the minimum value of the axis
   */
  public Long getMin()
  {
    return min;
  }

  /**
   * @param min the minimum value of the axis
   */
  public void setMin( Long min )
  {
    this.min = min;
  }

  /**
   * @return the maximum value of the axis
   */
  public Long getMax()
  {
    return max;
  }

  /**
   * @param max the maximum value of the axis
   */
  public void setMax( Long max )
  {
    this.max = max;
  }

  /**
   * @return the minimum temporary extension of the axis
   */
  public long getMinPan()
  {
    return minPan;
  }

  /**
   * @param minPan the minimum temporary extension of the axis
   */
  public void setMinPan( long minPan )
  {
    this.minPan = minPan;
  }

  /**
   * @return the maximum temporary extension of the axis
   */
  public long getMaxPan()
  {
    return maxPan;
  }

  /**
   * @param maxPan the maximum temporary extension of the axis
   */
  public void setMaxPan( long maxPan )
  {
    this.maxPan = maxPan;
  }

  /**
   * @return the tick format
   */
  public String getTickFormat()
  {
    return tickFormat;
  }

  /**
   * @param tickFormat the tick format
   */
  public void setTickFormat( String tickFormat )
  {
    this.tickFormat = tickFormat;
  }

  /**
   * @return the count of decimals behind the divider
   */
  public int getTickDecimals()
  {
    return tickDecimals;
  }

  /**
   * @param tickDecimals the count of decimals behind the divider
   */
  public void setTickDecimals( int tickDecimals )
  {
    this.tickDecimals = tickDecimals;
  }

  /**
   * @return the tile of the axis
   */
  public String getTitle()
  {
    return title;
  }

  /**
   * @param title the tile of the axis
   */
  public void setTitle( String title )
  {
    this.title = title;
  }
}
