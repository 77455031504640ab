/*
 * Serves the web request that loads one data container's details. It looks up the container
 * registered under the requested id through DynamicExtensionManager and asks it for data using the
 * request's filter settings. Chart data is turned into a Flotr2Chart, with its options, axes and
 * plots mapped one by one by toFlotChart and toFlotAxis. Any other data goes back unchanged. The
 * response pairs the result with the container's type. A missing or unknown id ends in a
 * ClientMessageException carrying a localized message.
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

import java.io.IOException;
import java.util.List;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * The webinterface request handler for loading the details of a data container
 */
public class LoadDataContainerDetailsHandler extends StatisticsRequestHandler<LoadDataContainerDetailsRequestData, LoadDataContainerDetailsResponseData>
{

    /**
     * The name of the request this handler is registered for
     */
    static final String METHOD_NAME = "statistics_loaddatacontainerdetails";

    /**
     * {@inheritDoc}
     */
    @Override
    public LoadDataContainerDetailsResponseData invoke( HttpServletRequest request, HttpServletResponse response, LoadDataContainerDetailsRequestData data ) throws IOException
    {
        // invoke only delegates, so all behaviour, including the exception for unknown ids, lives
        // in handle.
        return handle( request, response, data );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
        return METHOD_NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LoadDataContainerDetailsResponseData handle( HttpServletRequest request,
                                                        HttpServletResponse response,
                                                        LoadDataContainerDetailsRequestData requestData ) throws IOException
    {
        DynamicExtensionManager manager = DynamicExtensionManager.getInstance();
        // A null or empty id skips the lookup and falls through to the same "entry not found"
        // exception as an id with no registered container.
        if( requestData.getContainerId() != null && !requestData.getContainerId().isEmpty() )
        {
            // A null result means no container is registered under this name, which also leads to
            // the exception below.
            DataContainer dataContainer = manager.getSingleInstanceByName( DataContainer.class,
                                                                                 requestData.getContainerId(),
                                                                                 false );
            if( dataContainer != null )
            {
                // The filter settings are passed on untouched; what they mean is decided by the
                // container.
                Object dataContainerData = dataContainer.getData( requestData.getFilterSettings() );
                // Only ChartData is converted to the Flotr2 model; any other object, including
                // null, is returned as the container produced it, next to the container type.
                if(dataContainerData instanceof ChartData) {
                    dataContainerData = toFlotChart((ChartData)dataContainerData);

                }
                return new LoadDataContainerDetailsResponseData( dataContainer.getType(), dataContainerData );
            }
        }

        // Reached for a null or empty id and for an id with no registered container; the text
        // comes from the plugin's message bundle.
        throw new ClientMessageException( StatisticsPlugin.MSG.getMsg( "statistics.error.entrynotfound" ) );
    }

    /**
     * Builds the client chart in two steps: first the global options and both axes from
     * ChartOptions, then one Flotr2Plot per plot that has data, keeping the plots in their source
     * order.
     */
    private Flotr2Chart toFlotChart(ChartData data) {
        ChartOptions options = data.getOptions();

        Flotr2Chart chart = new Flotr2Chart();

        Flotr2Options flotOptions = new Flotr2Options();
        // Each flag is applied only when it differs from the plain case, so otherwise
        // Flotr2Options keeps whatever values it was constructed with.
        if( !options.isLegendVisible() )
        {
            flotOptions.getLegend().setShow( false );
        }
        if( !options.isGridVisible() )
        {
            // A hidden grid is expressed as a zero-width outline plus both vertical and horizontal
            // lines switched off.
            Flotr2Grid grid = flotOptions.getGrid();
            grid.setOutlineWidth( 0 );
            grid.setVerticalLines( false );
            grid.setHorizontalLines( false );
        }
        if( options.isGridCircular() )
        {
            flotOptions.getGrid().setCircular( true );
        }
        if( options.isRelativeMarkerLabels() )
        {
            flotOptions.getMouse().setRelative( true );
        }
        // An x track line means mouse tracking that ignores y, a sensibility of 10, and a
        // crosshair drawn along x only.
        if( options.isShowXTrackLine() )
        {
            flotOptions.getMouse().setTrackY( false );
            flotOptions.getMouse().setSensibility( 10L );
            flotOptions.getCrosshair().setMode( "x" );
        }

        // Both axes go through toFlotAxis, so a missing axis in the chart options still yields an
        // axis object here.
        flotOptions.setXaxis( toFlotAxis(options.getxAxis()) );
        flotOptions.setYaxis( toFlotAxis(options.getyAxis()) );
        chart.setOptions( flotOptions );

        List<Plot> plots = data.getPlots();
        for( Plot plot : plots )
        {
            Serie serie = plot.getData();
            // Plots whose series is empty are dropped entirely, label included, so they never
            // reach the chart.
            if( serie.isEmpty() )
            {
                continue;
            }
            // The plot kinds below are checked independently, not as alternatives, so one plot can
            // carry several renderers, for example bars and lines together.
            Flotr2Plot flotPlot = new Flotr2Plot( serie, plot.getLabel());

            Bars bars = plot.getBars();
            if( bars != null )
            {
                Flotr2Bars flotBars = new Flotr2Bars();
                flotBars.setHorizontal( bars.isHorizontal() );
                flotBars.setStacked( bars.isStacked() );
                flotBars.setBarWidth(bars.getBarWidth());
                flotPlot.setBars( flotBars );
            }

            Bubbles bubbles = plot.getBubbles();
            if( bubbles != null )
            {
                Flotr2Bubbles flotBubbles = new Flotr2Bubbles();
                flotBubbles.setBaseRadius(bubbles.getBaseRadius());
                flotPlot.setBubbles( flotBubbles );
            }

            Candles candles = plot.getCandles();
            if( candles != null )
            {
                Flotr2Candles flotCandles = new Flotr2Candles();
                flotCandles.setCandleWidth( candles.getCandleWidth() );
                flotPlot.setCandles( flotCandles );
            }

            Lines lines = plot.getLines();
            if( lines != null )
            {
                Flotr2Lines flotLines = new Flotr2Lines();
                flotLines.setFilled( lines.isFilled() );
                flotLines.setStacked( lines.isStacked() );
                flotPlot.setLines( flotLines );
            }

            // Markers, points and radar take no settings from the source plot; only their presence
            // is carried over, using the Flotr2 objects as constructed.
            if( plot.getMarkers() != null )
            {
                Flotr2Markers flotMarkers = new Flotr2Markers();
                flotPlot.setMarkers( flotMarkers );
            }

            Pie pie = plot.getPie();
            if( pie != null )
            {
                Flotr2Pie flotPie = new Flotr2Pie();
                flotPie.setExplode( pie.getExplode() );
                flotPie.setLabelFormat( pie.getLabelFormat() );
                flotPlot.setPie( flotPie );
            }

            if( plot.getPoints() != null )
            {
                Flotr2Points flotPoints = new Flotr2Points();
                flotPlot.setPoints( flotPoints );
            }

            if( plot.getRadar() != null )
            {
                Flotr2Radar flotRadar = new Flotr2Radar();
                flotPlot.setRadar( flotRadar );
            }

            // Plots are added in the order of data.getPlots(), so the client sees the same series
            // order.
            chart.addPlot( flotPlot );
        }

        return chart;
    }

    /**
     * Maps one chart axis to its Flotr2 form: null gives a bare Flotr2Axis, the time tick format
     * gives a Flotr2TimeAxis, and every other format gives a Flotr2DefaultAxis. Example: a
     * horizontal axis with tick format time becomes new Flotr2TimeAxis(true).
     */
    private Flotr2Axis toFlotAxis(Axis axis)
    {
        if(axis == null)
        {
            return new Flotr2Axis();
        }
        // The default axis is built first and only replaced for the time format; since the same
        // variable holds both, Flotr2TimeAxis is a kind of Flotr2DefaultAxis.
        Flotr2DefaultAxis flotAxis = new Flotr2DefaultAxis(axis.isHorizontal());
        if(axis.getTickFormat() == Axis.TickFormat.time)
        {
            flotAxis = new Flotr2TimeAxis(axis.isHorizontal());
        }
        
        // All properties are copied after the type is chosen, so time and default axes receive the
        // same values.
        flotAxis.setTickFormat( axis.getTickFormat() );
        flotAxis.setMin( axis.getMin() );
        flotAxis.setMax( axis.getMax() );
        flotAxis.setMinPan( axis.getMinPan() );
        flotAxis.setMaxPan( axis.getMaxPan() );
        flotAxis.setTitle(axis.getTitle());
        flotAxis.setTickDecimals( axis.getTickDecimals() );
        return flotAxis;
    }

}
