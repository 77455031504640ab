package com.inet.shared.statistics.server.webinterface.echarts;

import com.inet.annotations.JsonData;
import com.inet.shared.statistics.api.chart.plots.Serie;

/**
 * This object contains all information about a series in the statistic chart
 *
 */
@JsonData
public class EChartsSeries
{
  private String name;
  private String type;
  /**
   * The raw Serie is passed through unchanged; type names the series kind, such as "line" or
   * "bar".
   */
  private Serie data;
  /**
   * Boxed so null leaves the bar width unset; the other options default to false or 0.
   */
  private Double barWidth;
  private boolean horizontal;
  private boolean stacked;

  private boolean filled;
  /**
   * explode only matters for pie charts and symbolSize only for chart types that draw symbols;
   * both default to 0.
   */
  private int explode;
  private String labelFormat;
  private int symbolSize;

  /**
   * Create a new series 
   * @param data the raw data
   * @param name the name
   * @param type the type
   */
  public EChartsSeries(Serie data, String name, String type)
  {
    // Only data, name and type are set here; all styling comes through the setters.
    this.data = data;
    this.name = name;
    this.type = type;
  }

  /**
   * @return the name
   */
  public String getName()
  {
    return name;
  }

  /**
   * @return the type, i.e. "line", "bar"
   */
  public String getType()
  {
    return type;
  }

  /**
   * @return the data
   */
  public Serie getData()
  {
    return data;
  }

  /**
   * @return the width of the bars
   */
  public Double getBarWidth()
  {
    return barWidth;
  }

  /**
   * @param barWidth the width of the bars
   */
  public void setBarWidth( Double barWidth )
  {
    this.barWidth = barWidth;
  }

  /**
   * @return true if the bars are horizontal
   */
  public boolean isHorizontal()
  {
    return horizontal;
  }

  /**
   * @param horizontal true if the bars are horizontal
   */
  public void setHorizontal( boolean horizontal )
  {
    this.horizontal = horizontal;
  }

  /**
   * @return true if stacked
   */
  public boolean isStacked()
  {
    return stacked;
  }

  /**
   * @param stacked true if the bars stacked
   */
  public void setStacked( boolean stacked )
  {
    this.stacked = stacked;
  }

  /**
   * @return if the background must filled
   */
  public boolean isFilled()
  {
    return filled;
  }

  /**
   * @param filled if the background must filled
   */
  public void setFilled( boolean filled )
  {
    this.filled = filled;
  }

  /**
   * @return the explode of a pie chart 
   */
  public int getExplode()
  {
    return explode;
  }

  /**
   * @param explode the explode of a pie chart
   */
  public void setExplode( int explode )
  {
    this.explode = explode;
  }

  /**
   * @return the format of the tick value as string
   */
  public String getLabelFormat()
  {
    return labelFormat;
  }

  /**
   * @param labelFormat the format of the tick value as string
   */
  public void setLabelFormat( String labelFormat )
  {
    this.labelFormat = labelFormat;
  }

  /**
   * @return the symbol size for the charts which supports symbols
   */
  public int getSymbolSize()
  {
    return symbolSize;
  }

  /**
   * @param symbolSize the symbol size for the charts which supports symbols
   */
  public void setSymbolSize( int symbolSize )
  {
    this.symbolSize = symbolSize;
  }
}
