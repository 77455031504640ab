package com.inet.shared.statistics.server.webinterface.echarts;

import com.inet.annotations.JsonData;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a collection of data which will be used to initialize an e-chart
 *
 */
@JsonData
public class EChartsConfig
{
  /**
   * Starts empty; getSeries returns this live list, so adding to it has the same effect as
   * addSeries.
   */
  private List<EChartsSeries> series = new ArrayList<>();
  /**
   * Both axes stay null until set.
   */
  private EChartsAxisConfig xAxis;
  private EChartsAxisConfig yAxis;
  /**
   * pieChart and radarChart default to false and must be set explicitly for those chart kinds.
   */
  private boolean pieChart;
  private boolean radarChart;
  /**
   * Legend and grid are on by default; gridCircular and showCrosshair default to off.
   */
  private boolean showLegend = true;
  private boolean showGrid = true;
  private boolean gridCircular;
  private boolean showCrosshair;

  /**
   * @return the list of all series in this chart
   */
  public List<EChartsSeries> getSeries()
  {
    return series;
  }

  /**
   * @param s the series to add to the list of series
   */
  public void addSeries( EChartsSeries s )
  {
    series.add( s );
  }

  /**
   * @return the x axis configuration
   */
  public EChartsAxisConfig getxAxis()
  {
    return xAxis;
  }

  /**
   * @param xAxis the x axis configuration
   */
  public void setxAxis( EChartsAxisConfig xAxis )
  {
    this.xAxis = xAxis;
  }

  /**
   * @return the y axis configuration
   */
  public EChartsAxisConfig getyAxis()
  {
    return yAxis;
  }

  /**
   * @param yAxis the y axis configuration
   */
  public void setyAxis( EChartsAxisConfig yAxis )
  {
    this.yAxis = yAxis;
  }

  /**
   * @return true if it is a pie chart
   */
  public boolean isPieChart()
  {
    return pieChart;
  }

  /**
   * This must set to true for a pie chart
   *
   * @param pieChart true if it is a pie chart
   */
  public void setPieChart( boolean pieChart )
  {
    this.pieChart = pieChart;
  }

  /**
   * @return true if it is a radar chart
   */
  public boolean isRadarChart()
  {
    return radarChart;
  }

  /**
   * This must set to true for a radar chart
   *
   * @param radarChart true if it is a radar chart
   */
  public void setRadarChart( boolean radarChart )
  {
    this.radarChart = radarChart;
  }

  /**
   * @return true if a legend must shown
   */
  public boolean isShowLegend()
  {
    return showLegend;
  }

  /**
   * @param showLegend true if a legend must shown (default is true)
   */
  public void setShowLegend( boolean showLegend )
  {
    this.showLegend = showLegend;
  }

  /**
   * @return true if grid must shown
   */
  public boolean isShowGrid()
  {
    return showGrid;
  }

  /**
   * @param showGrid true if grid must shown (default is true)
   */
  public void setShowGrid( boolean showGrid )
  {
    this.showGrid = showGrid;
  }

  /**
   * @return true if grid must circular
   */
  public boolean isGridCircular()
  {
    return gridCircular;
  }

  /**
   * @param gridCircular true if grid must circular
   */
  public void setGridCircular( boolean gridCircular )
  {
    this.gridCircular = gridCircular;
  }

  /**
   * @return true if the crosshair must show
   */
  public boolean isShowCrosshair()
  {
    return showCrosshair;
  }

  /**
   * @param showCrosshair true if the crosshair must show
   */
  public void setShowCrosshair( boolean showCrosshair )
  {
    this.showCrosshair = showCrosshair;
  }
}
