/*
 * Handles the service method that loads the data of one data container by its id. The requested
 * container id is looked up among the registered DataContainer extensions. The container's data,
 * read with the request's filter settings, is returned together with the container type. ChartData
 * is first turned into a Flotr2Chart: chart-wide options become legend, grid, mouse, crosshair and
 * axis options, and each non-empty plot becomes a Flotr2Plot whose kind objects copy the matching
 * settings. Any other data is returned unchanged. A missing id or an unknown container ends in a
 * ClientMessageException.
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

/**
 * @see Flotr2Chart
 */
public class DataContainerDetailsHandler extends StatisticsServiceMethod<LoadDataContainerDetailsRequestData, LoadDataContainerDetailsResponseData> {

    @Override
    public String getMethodName() {
        // Name under which this handler is called; invoke then delegates to
        // loadDataContainerDetails.
        return "statistics_loaddatacontainerdetails";
    }

    /**
     * @param request
     * @param response
     * @param requestData
     * @return the data of a specific {@link DataContainer}.
     * @throws IOException
     */
    public LoadDataContainerDetailsResponseData loadDataContainerDetails( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, LoadDataContainerDetailsRequestData requestData ) throws IOException {
        DynamicExtensionManager dynamicExtensionManager = DynamicExtensionManager.getInstance();
        // A null id and an empty id both skip the lookup and fall through to the not-found
        // exception below.
        if( requestData.getContainerId() != null && !requestData.getContainerId().isEmpty() ) {
            DataContainer dataContainer = dynamicExtensionManager.getSingleInstanceByName( DataContainer.class,
                                                                                           requestData.getContainerId(),
                                                                                           false );
            // An unknown name gives null here, which also ends in the not-found exception.
            if( dataContainer != null ) {
                Object data = dataContainer.getData( requestData.getFilterSettings() );
                // Only ChartData is converted. Any other object, including null, is sent back
                // exactly as the container returned it.
                if( data instanceof ChartData ) {
                    data = toFlotrChart( (ChartData)data );
                }
                return new LoadDataContainerDetailsResponseData( dataContainer.getType(), data );
            }
        }
        // Reached for a null or empty id and for an id with no registered container; the text
        // comes from the plugin's message bundle under the entry-not-found key.
        throw new ClientMessageException( StatisticsPlugin.MSG.getMsg( "statistics.error.entrynotfound" ) );
    }

    /**
     * Builds a flotr2 chart from generic chart data: options first, then one plot for each
     * non-empty series, in the order of getPlots. Options are changed only where the chart options
     * ask for something other than a plain chart, so every value not touched here keeps the
     * default of its options object.
     */
    private Flotr2Chart toFlotrChart( ChartData chartData ) {
        ChartOptions chartOptions = chartData.getOptions();

        Flotr2Chart flotr2Chart = new Flotr2Chart();

        Flotr2Options options = new Flotr2Options();

        //Legend
        if( !chartOptions.isLegendVisible() ) {
            options.getLegend().setShow( false );
        }

        //Grid
        if( !chartOptions.isGridVisible() ) {
            // A hidden grid keeps its object, but its outline width becomes 0 and both line sets
            // are turned off.
            Flotr2Grid grid = options.getGrid();
            grid.setOutlineWidth( 0 );
            grid.setVerticalLines( false );
            grid.setHorizontalLines( false );
        }
        // This is checked apart from visibility, so a grid can be both hidden and circular.
        if( chartOptions.isGridCircular() ) {
            options.getGrid().setCircular( true );
        }

        //Mouse
        if( chartOptions.isRelativeMarkerLabels() ) {
            options.getMouse().setRelative( true );
        }
        // An X track line switches the mouse to X-only tracking: Y tracking goes off, sensibility
        // rises from the default 2 to 10, and the crosshair mode becomes "x".
        if( chartOptions.isShowXTrackLine() ) {
            options.getMouse().setTrackY( false );
            options.getMouse().setSensibility( 10l );
            options.getCrosshair().setMode( "x" );
        }

        //Axis
        options.setXaxis( toFlotrAxis( chartOptions.getxAxis() ) );
        // Each axis is converted on its own; a null axis yields a bare axis with labels hidden.
        options.setYaxis( toFlotrAxis( chartOptions.getyAxis() ) );

        // The plots added below do not read or change these options.
        flotr2Chart.setOptions( options );

        for( Plot plot : chartData.getPlots() ) {
            Serie data = plot.getData();
            // Empty series are skipped, so the chart can hold fewer plots than the chart data, and
            // none at all if every series is empty.
            if( data.isEmpty() ) {
                continue;
            }

            // The constructor stores this series object itself together with the plot's label.
            Flotr2Plot flotr2Plot = new Flotr2Plot( data, plot.getLabel() );
            //Bars
            Bars bars = plot.getBars();
            // Each kind is copied only when the source plot has it, so one plot can carry several
            // kinds at once.
            if( bars != null ) {
                Flotr2Bars flotBars = new Flotr2Bars();
                flotBars.setHorizontal( bars.isHorizontal() );
                flotBars.setStacked( bars.isStacked() );
                flotBars.setBarWidth( bars.getBarWidth() );
                flotr2Plot.setBars( flotBars );
            }
            //Bubbles
            Bubbles bubbles = plot.getBubbles();
            if( bubbles != null ) {
                Flotr2Bubbles flotr2Bubbles = new Flotr2Bubbles();
                flotr2Bubbles.setBaseRadius( bubbles.getBaseRadius() );
                flotr2Plot.setBubbles( flotr2Bubbles );
            }
            //Candles
            Candles candles = plot.getCandles();
            if( candles != null ) {
                Flotr2Candles flotr2Candles = new Flotr2Candles();
                flotr2Candles.setCandleWidth( candles.getCandleWidth() );
                flotr2Plot.setCandles( flotr2Candles );
            }
            //Lines
            Lines lines = plot.getLines();
            if( lines != null ) {
                Flotr2Lines flotr2Lines = new Flotr2Lines();
                flotr2Lines.setFilled( lines.isFilled() );
                flotr2Lines.setStacked( lines.isStacked() );
                flotr2Plot.setLines( flotr2Lines );
            }
            //Markers
            if( plot.getMarkers() != null ) {
                Flotr2Markers flotr2Markers = new Flotr2Markers();
                flotr2Plot.setMarkers( flotr2Markers );
            }
            //Pie
            Pie pie = plot.getPie();
            if( pie != null ) {
                Flotr2Pie flotr2Pie = new Flotr2Pie();
                flotr2Pie.setExplode( pie.getExplode() );
                flotr2Pie.setLabelFormat( pie.getLabelFormat() );
                flotr2Plot.setPie( flotr2Pie );
            }
            //Points
            if( plot.getPoints() != null ) {
                Flotr2Points flotr2Points = new Flotr2Points();
                flotr2Plot.setPoints( flotr2Points );
            }
            //Radar
            if( plot.getRadar() != null ) {
                Flotr2Radar flotr2Radar = new Flotr2Radar();
                flotr2Plot.setRadar( flotr2Radar );
            }
            flotr2Chart.addPlot( flotr2Plot );
        }

        return flotr2Chart;
    }

    /**
     * Converts one axis. A time tick format swaps in a Flotr2TimeAxis, whose mode is "time"; every
     * other format keeps the mode "normal". Label angle and tick count are not taken from the
     * axis, so they keep the orientation defaults set by the constructor.
     */
    private Flotr2Axis toFlotrAxis( Axis axis ) {
        if( axis == null ) {
            // The plain base axis has labels off and no range, title or tick settings.
            return new Flotr2Axis();
        }
        Flotr2DefaultAxis flotr2Axis = new Flotr2DefaultAxis( axis.isHorizontal() );
        if( axis.getTickFormat() == Axis.TickFormat.time ) {
            flotr2Axis = new Flotr2TimeAxis( axis.isHorizontal() );
        }
        // The tick format is copied for both axis kinds, so a time axis also carries time as its
        // tick format.
        flotr2Axis.setTickFormat( axis.getTickFormat() );
        // Range, pan limits, title and decimals are copied across as given, with no check between
        // them.
        flotr2Axis.setMin( axis.getMin() );
        flotr2Axis.setMax( axis.getMax() );
        flotr2Axis.setMinPan( axis.getMinPan() );
        flotr2Axis.setMaxPan( axis.getMaxPan() );
        flotr2Axis.setTitle( axis.getTitle() );
        flotr2Axis.setTickDecimals( axis.getTickDecimals() );
        return flotr2Axis;
    }

    @Override
    public LoadDataContainerDetailsResponseData invoke( @Nonnull HttpServletRequest request,
                          @Nonnull HttpServletResponse response,
                          LoadDataContainerDetailsRequestData requestData ) throws IOException {
        // Entry point for this service method; it only delegates.
        return loadDataContainerDetails( request, response, requestData );
    }

}
