/*
 * Builds a pie chart of the JVM heap at the moment of the request, read directly from Runtime
 * rather than from stored samples. getData splits the maximum heap into three one-point plots,
 * each with its own Pie settings and a label formatted by MemoryLoadStatistics.formatBytes.
 */
package com.inet.shared.statistics.server.entries.memory;

import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.chart.ChartData;
import com.inet.shared.statistics.api.chart.StatisticChart;
import com.inet.shared.statistics.api.chart.options.PieChartOptions;
import com.inet.shared.statistics.api.chart.plots.Pie;
import com.inet.shared.statistics.api.chart.plots.Plot;
import com.inet.shared.statistics.api.chart.plots.Serie;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Generates a pie chart containing free, reserved and used memory.
 */
public class MemoryPieChart extends StatisticChart
{

    /**
     * Default constructor.
     */
    public MemoryPieChart()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public String getExtensionName()
    {
        return "currentmemory_chart";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle()
    {
        return StatisticsPlugin.MSG.getMsg( "statistics.entry.memory.piechart.title" );
    }

    /** 
    * {@inheritDoc} 
    */
    @Override
    public ChartData getData( Map<String, String> filterSettings )
    {
        PieChartOptions options = new PieChartOptions();
        ChartData chartData = new ChartData( options );

        Runtime runtime = Runtime.getRuntime();
        long max = runtime.maxMemory();
        long total = runtime.totalMemory();
        long free = runtime.freeMemory();

        // The three slices add up to the maximum heap: with max 4 GB, total 1 GB and free 300 MB,
        // used is 700 MB, reserved is 300 MB and available is 3 GB.
        long used = total - free;
        // Reserved is heap the JVM has already allocated but that holds no objects; available is
        // heap the JVM has not allocated yet.
        long reserved = free;
        long available = max - total;

        Serie serie = new Serie();
        // The x value is fixed at 0; only the value and label differ between slices.
        serie.addSerie( 0L, reserved,
                        StatisticsPlugin.MSG.getMsg( "statistics.entry.memory.piechart.legend.reserved" ) + ": " +
                            MemoryLoadStatistics.formatBytes( reserved ) );
        Plot plot = new Plot( serie, StatisticsPlugin.MSG.getMsg( "statistics.entry.memory.piechart.legend.reserved" ) );
        Pie pie = new Pie();
        // Every slice is exploded by the same amount of 10 and uses the memory label format, so
        // the three plots differ only in value and legend.
        pie.setExplode( 10 );
        pie.setLabelFormat( Pie.LabelFormat.memory );
        plot.setPie( pie );
        chartData.addPlot( plot );

        Serie serie1 = new Serie();
        serie1.addSerie( 0L,
                         used,
                         StatisticsPlugin.MSG.getMsg( "statistics.entry.memory.piechart.legend.used" ) + ": " +
                             MemoryLoadStatistics.formatBytes( used ) );
        Plot plot1 = new Plot( serie1, StatisticsPlugin.MSG.getMsg( "statistics.entry.memory.piechart.legend.used" ) );
        Pie pie1 = new Pie();
        pie1.setExplode( 10 );
        pie1.setLabelFormat( Pie.LabelFormat.memory );
        plot1.setPie( pie1 );
        chartData.addPlot( plot1 );

        Serie serie2 = new Serie();
        serie2.addSerie( 0L,
                         available,
                         StatisticsPlugin.MSG.getMsg( "statistics.entry.memory.piechart.legend.free" ) + ": " +
                             MemoryLoadStatistics.formatBytes( available ) );
        // The free legend key labels the available slice, which is max minus total, not the unused
        // part of allocated heap.
        Plot plot2 = new Plot( serie2, StatisticsPlugin.MSG.getMsg( "statistics.entry.memory.piechart.legend.free" ) );
        Pie pie2 = new Pie();
        pie2.setLabelFormat( Pie.LabelFormat.memory );
        pie2.setExplode( 10 );
        plot2.setPie( pie2 );
        chartData.addPlot( plot2 );

        return chartData;
    }


}
