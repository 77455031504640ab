/*
 * Serves a web request for the details of one data container. It looks the container up by the id
 * in the request, fetches its data with the request's filter settings, and returns that data
 * together with the container's type. ChartData is first converted into a Flotr2Chart: the
 * chart-wide options (legend, grid, mouse, crosshair, axes) are mapped onto Flotr2 options, and
 * then each non-empty plot becomes a Flotr2 plot. Any other data object is returned unchanged. A
 * missing or empty id, or an id that names no container, ends in a client message error.
 */
package com.inet.shared.statistics.server.webinterface.handler;

import com.inet.http.ClientMessageException;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.DataContainer;
import com.inet.shared.statistics.api.chart.ChartData;
import com.inet.shared.statistics.api.chart.options.Axis;
import com.inet.shared.statistics.api.chart.options.ChartOptions;
import com.inet.shared.statistics.api.chart.plots.Bars;
import com.inet.shared.statistics.api.chart.plots.Bubbles;
import com.inet.shared.statistics.api.chart.plots.Candles;
import com.inet.shared.statistics.api.chart.plots.Lines;
import com.inet.shared.statistics.api.chart.plots.Pie;
import com.inet.shared.statistics.api.chart.plots.Plot;
import com.inet.shared.statistics.api.chart.plots.Serie;
import com.inet.shared.statistics.server.webinterface.data.LoadDataContainerDetailsRequestData;
import com.inet.shared.statistics.server.webinterface.data.LoadDataContainerDetailsResponseData;
import com.inet.shared.statistics.server.webinterface.flotr2.Flotr2Chart;
import com.inet.shared.statistics.server.webinterface.flotr2.options.Flotr2Options;
import com.inet.shared.statistics.server.webinterface.flotr2.options.axis.Flotr2Axis;
import com.inet.shared.statistics.server.webinterface.flotr2.options.axis.Flotr2DefaultAxis;
import com.inet.shared.statistics.server.webinterface.flotr2.options.axis.Flotr2TimeAxis;
import com.inet.shared.statistics.server.webinterface.flotr2.options.grid.Flotr2Grid;
import com.inet.shared.statistics.server.webinterface.flotr2.plots.Flotr2Bars;
import com.inet.shared.statistics.server.webinterface.flotr2.plots.Flotr2Bubbles;
import com.inet.shared.statistics.server.webinterface.flotr2.plots.Flotr2Candles;
import com.inet.shared.statistics.server.webinterface.flotr2.plots.Flotr2Lines;
import com.inet.shared.statistics.server.webinterface.flotr2.plots.Flotr2Markers;
import com.inet.shared.statistics.server.webinterface.flotr2.plots.Flotr2Pie;
import com.inet.shared.statistics.server.webinterface.flotr2.plots.Flotr2Plot;
import com.inet.shared.statistics.server.webinterface.flotr2.plots.Flotr2Points;
import com.inet.shared.statistics.server.webinterface.flotr2.plots.Flotr2Radar;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import javax.annotation.Nonnull;

public class LoadDataContainerDetailsHandler extends AbstractRequestHandler<LoadDataContainerDetailsRequestData, LoadDataContainerDetailsResponseData>
{

  @Override
  public String getMethodName()
  {
    return "statistics_loaddatacontainerdetails";
  }

  /** {@inheritDoc} */
  @Override
  public LoadDataContainerDetailsResponseData handle( @Nonnull HttpServletRequest request,
                                                      @Nonnull HttpServletResponse response,
                                                      LoadDataContainerDetailsRequestData requestData )
                                                                                                      throws IOException
  {
    DynamicExtensionManager extensions = DynamicExtensionManager.getInstance();
    // A null id and an empty id both skip the lookup and fall through to the exception at the end
    // of the method.
    if( requestData.getContainerId() != null && !requestData.getContainerId().isEmpty() )
    {
      // The container is looked up by name among the DataContainer extensions. A null result also
      // falls through to the exception.
      DataContainer container = extensions.getSingleInstanceByName( DataContainer.class, requestData.getContainerId(), false );
      if( container != null )
      {
        Object data = container.getData( requestData.getFilterSettings() );
        // Only ChartData is replaced by its Flotr2 form. Any other data object goes into the
        // response exactly as the container returned it.
        if( data instanceof ChartData )
        {
          data = createChart( (ChartData)data );
        }
        return new LoadDataContainerDetailsResponseData( container.getType(), data );
      }
    }
    // Reached for a null or empty id and for an id with no matching container. The text comes from
    // the plugin's message bundle.
    throw new ClientMessageException( StatisticsPlugin.MSG.getMsg( "statistics.error.entrynotfound" ) );
  }

  /**
   * Create a response chart data object for the web end
   * 
   * @param data the data to be sent
   * @return a data chart object used to send the server side calculated data to the web client
   */
  private Flotr2Chart createChart( ChartData data )
  {
    ChartOptions cOptions = data.getOptions();
    Flotr2Chart chart = new Flotr2Chart();
    Flotr2Options options = new Flotr2Options();
    // Legend and grid are only ever switched off here, never on, so a visible legend or grid keeps
    // the Flotr2 defaults.
    if( !cOptions.isLegendVisible() )
    {
      options.getLegend().setShow( false );
    }
    if( !cOptions.isGridVisible() )
    {
      // Hiding the grid takes three settings: outline width 0 and no vertical or horizontal lines.
      Flotr2Grid grid = options.getGrid();
      grid.setOutlineWidth( 0 );
      grid.setVerticalLines( false );
      grid.setHorizontalLines( false );
    }

    if( cOptions.isGridCircular() )
    {
      options.getGrid().setCircular( true );
    }
    if( cOptions.isRelativeMarkerLabels() )
    {
      options.getMouse().setRelative( true );
    }

    if( cOptions.isShowXTrackLine() )
    {
      // An x track line makes the mouse ignore the y position, sets its sensibility to 10 and sets
      // the crosshair mode to "x".
      options.getMouse().setTrackY( false );
      options.getMouse().setSensibility( 10 );
      options.getCrosshair().setMode( "x" );
    }

    // createAxis also accepts a null axis, so charts without axis definitions still get axis
    // objects.
    options.setXaxis( createAxis( cOptions.getxAxis() ) );
    options.setYaxis( createAxis( cOptions.getyAxis() ) );
    chart.setOptions( options );

    // Plots are added in the order the chart data yields them, and only the plots that survive the
    // empty check below are added.
    for( Plot plot : data.getPlots() )
    {

      Serie serieData = plot.getData();
      // Empty series are dropped. A chart whose plots are all empty is still returned, with its
      // options and no plots.
      if( serieData.isEmpty() )
      {
        continue;
      }

      // Each style below is copied independently when its source is non-null. A plot that defines
      // both bars and lines therefore gets both a Flotr2Bars and a Flotr2Lines.
      Flotr2Plot flotr2Plot = new Flotr2Plot( serieData, plot.getLabel() );

      Bars bars = plot.getBars();
      if( bars != null )
      {
        Flotr2Bars flotr2Bars = new Flotr2Bars();
        flotr2Bars.setHorizontal( bars.isHorizontal() );
        flotr2Bars.setStacked( bars.isStacked() );
        flotr2Bars.setBarWidth( bars.getBarWidth() );
        flotr2Plot.setBars( flotr2Bars );
      }
      Bubbles bubbles = plot.getBubbles();
      if( bubbles != null )
      {
        Flotr2Bubbles flotr2Bubbles = new Flotr2Bubbles();
        flotr2Bubbles.setBaseRadius( bubbles.getBaseRadius() );
        flotr2Plot.setBubbles( flotr2Bubbles );
      }
      Candles candles = plot.getCandles();
      if( candles != null )
      {
        Flotr2Candles flotr2Candles = new Flotr2Candles();
        flotr2Candles.setCandleWidth( candles.getCandleWidth() );
        flotr2Plot.setCandles( flotr2Candles );
      }
      Lines lines = plot.getLines();
      if( lines != null )
      {
        Flotr2Lines flotr2Lines = new Flotr2Lines();
        flotr2Lines.setFilled( lines.isFilled() );
        flotr2Lines.setStacked( lines.isStacked() );
        flotr2Plot.setLines( flotr2Lines );
      }
      // Markers, points and radar carry no settings across. Only their presence matters, and it
      // yields a default Flotr2 object.
      if( plot.getMarkers() != null )
      {
        flotr2Plot.setMarkers( new Flotr2Markers() );
      }
      Pie pie = plot.getPie();
      if( pie != null )
      {
        Flotr2Pie flotr2Pie = new Flotr2Pie();
        flotr2Pie.setExplode( pie.getExplode() );
        flotr2Pie.setLabelFormat( pie.getLabelFormat() );
        flotr2Plot.setPie( flotr2Pie );
      }
      if( plot.getPoints() != null )
      {
        flotr2Plot.setPoints( new Flotr2Points() );
      }
      if( plot.getRadar() != null )
      {
        flotr2Plot.setRadar( new Flotr2Radar() );
      }
      chart.addPlot( flotr2Plot );
    }

    return chart;
  }

  /**
   * Converts an axis definition to a Flotr2 axis; a time tick format yields a time axis.
   *
   * @param axis the axis definition, may be null
   * @return the Flotr2 axis
   */
  private Flotr2Axis createAxis( Axis axis )
  {
    // A null definition yields a plain Flotr2Axis with none of the settings below applied.
    if( axis == null )
    {
      return new Flotr2Axis();
    }
    // A default axis is built first and replaced by a time axis only for the time tick format. The
    // setters that follow apply to whichever object remains.
    Flotr2DefaultAxis flotrAxis = new Flotr2DefaultAxis( axis.isHorizontal() );
    if( axis.getTickFormat() == Axis.TickFormat.time )
    {
      flotrAxis = new Flotr2TimeAxis( axis.isHorizontal() );
    }
    flotrAxis.setTickFormat( axis.getTickFormat() );
    flotrAxis.setMin( axis.getMin() );
    flotrAxis.setMax( axis.getMax() );
    flotrAxis.setMinPan( axis.getMinPan() );
    flotrAxis.setMaxPan( axis.getMaxPan() );
    flotrAxis.setTitle( axis.getTitle() );
    flotrAxis.setTickDecimals( axis.getTickDecimals() );
    return flotrAxis;
  }

  @Override
  public Object invoke( @Nonnull HttpServletRequest request,
                        @Nonnull HttpServletResponse response,
                        Object requestData ) throws IOException
  {
    // Untyped entry point that casts and delegates to handle. Request data of any other type fails
    // the cast with a ClassCastException before handle runs.
    return handle( request, response, (LoadDataContainerDetailsRequestData)requestData );
  }

}
