/*
 * Checks how the details handler turns a chart container into the chart form the web page reads,
 * and how it fails. A chart is registered with the extension manager under the id "test_chart" and
 * loaded through a request decoded from JSON. The result goes through Json and back through Gson
 * into plain maps. The test then asserts the type "chart", an x axis in time mode with its bounds,
 * a missing y axis that becomes only hidden labels, a hidden legend, and only the plot that has
 * points. An unknown id and a request with no id both must throw ClientMessageException.
 */
package com.inet.shared.statistics.server.webinterface.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.inet.http.ClientMessageException;
import com.inet.lib.json.Json;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.shared.statistics.api.DataContainer;
import com.inet.shared.statistics.api.chart.ChartData;
import com.inet.shared.statistics.api.chart.StatisticChart;
import com.inet.shared.statistics.api.chart.options.Axis;
import com.inet.shared.statistics.api.chart.options.ChartOptions;
import com.inet.shared.statistics.api.chart.plots.Plot;
import com.inet.shared.statistics.api.chart.plots.Serie;
import com.inet.shared.statistics.server.webinterface.data.LoadDataContainerDetailsRequestData;

/**
 * A container's chart data becomes the Flotr2 form: axes by tick format, empty series left out; unknown ids are a
 * client error.
 */
public class DataContainerDetailsHandlerTest {

    @Test
    @SuppressWarnings( "unchecked" )
    public void chartToFlotr2() throws Exception {
        // The extension name is the container id that load() sends as containerid.
        DynamicExtensionManager.getInstance().register( DataContainer.class, new StatisticChart() {
            @Override
            public String getExtensionName() {
                return "test_chart";
            }

            @Override
            public String getTitle() {
                return "Test";
            }

            @Override
            public ChartData getData( Map<String, String> params ) {
                ChartOptions options = new ChartOptions();
                Axis time = new Axis( true );
                // The time tick format must come out twice on the x axis, as both mode and
                // tickFormat "time".
                time.setTickFormat( Axis.TickFormat.time );
                time.setMin( 1000L );
                time.setMax( 5000L );
                options.setxAxis( time );
                // With no y axis set, the asserted output is exactly {showLabels: false}.
                options.setyAxis( null );
                options.setLegendVisible( false );
                ChartData chart = new ChartData( options );
                Serie serie = new Serie();
                // A single point: x 2000, y 3, tooltip "tip".
                serie.addSerie( 2000L, 3L, "tip" );
                chart.addPlot( new Plot( serie, "full" ) );
                // A plot with an empty serie, which must be missing from the output.
                chart.addPlot( new Plot( new Serie(), "empty" ) );
                return chart;
            }
        } );
        // Gson reads every JSON number as a Double, which is why the bounds and the point compare
        // as 1000.0, 5000.0, 2000.0 and 3.0.
        Map<String, Object> result = new Gson().fromJson( new Json().toJson( load( "test_chart" ) ), Map.class );
        assertEquals( "chart", result.get( "type" ) );
        Map<String, Object> data = (Map<String, Object>)result.get( "data" );
        Map<String, Object> options = (Map<String, Object>)data.get( "options" );
        Map<String, Object> xaxis = (Map<String, Object>)options.get( "xaxis" );
        assertEquals( List.of( "time", "time", 1000.0, 5000.0 ), List.of( xaxis.get( "mode" ), xaxis.get( "tickFormat" ), xaxis.get( "min" ), xaxis.get( "max" ) ) );
        assertEquals( Map.of( "showLabels", false ), options.get( "yaxis" ) );
        assertEquals( false, ((Map<String, Object>)options.get( "legend" )).get( "show" ) );
        List<Map<String, Object>> plots = (List<Map<String, Object>>)data.get( "plots" );
        assertEquals( List.of( "full" ), plots.stream().map( p -> p.get( "label" ) ).toList() );
        assertEquals( List.of( List.of( 2000.0, 3.0, "tip" ) ), plots.get( 0 ).get( "data" ) );
    }

    @Test
    public void unknownOrMissingContainer() {
        assertThrows( ClientMessageException.class, () -> load( "nosuch" ) );
        assertThrows( ClientMessageException.class, () -> load( null ) );
    }

    private static Object load( String id ) throws Exception {
        // With no id the request is "{}", which carries neither containerid nor filtersettings;
        // otherwise the id is placed as-is into a JSON string.
        String json = id == null ? "{}" : "{\"containerid\":\"" + id + "\",\"filtersettings\":{}}";
        return new DataContainerDetailsHandler().loadDataContainerDetails( null, null, new Json().fromJson( json, LoadDataContainerDetailsRequestData.class ) );
    }
}
