/*
 * Builds a line chart of heap memory over time from the samples kept by a MemoryLoadStatistics.
 * getData groups the samples into one-minute buckets and keeps the highest total and used value in
 * each bucket. It adds zero points on both sides of each bucket, sorts both series by time and
 * sets axis options that show the last 24 hours on a memory-scaled y axis.
 */
package com.inet.shared.statistics.server.entries.memory;

import com.inet.http.servlet.ClientLocale;
import com.inet.http.servlet.ClientTimezone;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.chart.ChartData;
import com.inet.shared.statistics.api.chart.StatisticChart;
import com.inet.shared.statistics.api.chart.options.Axis;
import com.inet.shared.statistics.api.chart.options.ChartOptions;
import com.inet.shared.statistics.api.chart.plots.Lines;
import com.inet.shared.statistics.api.chart.plots.Plot;
import com.inet.shared.statistics.api.chart.plots.Serie;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Generates a Chart based on memory information.
 */
public class MemoryLineChart extends StatisticChart
{
    /**
     * Sample store read on each getData call; its updated value is cast to an ArrayList of
     * MemoryDetailsEntry.
     */
    private MemoryLoadStatistics memoryLoad;

    /**
     * Bucket width of one minute (60,000 ms); sample times are divided by it to form map keys and
     * multiplied back by it to get x values.
     */
    private long intervalMillis = 1000*60;


    /**
     * Default constructor.
     * 
     * @param memoryLoad {@link MemoryLoadStatistics}
     */
    public MemoryLineChart( MemoryLoadStatistics memoryLoad )
    {
        this.memoryLoad = memoryLoad;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public String getExtensionName()
    {
        return "memory_chart";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle()
    {
        return StatisticsPlugin.MSG.getMsg( "statistics.entry.memory.linechart.title" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ChartData getData( Map<String, String> filterSettings )
    {
        // The y axis starts at the JVM's maximum heap and grows only if a sample total is larger,
        // so the scale does not shrink when usage is low.
        long max = Runtime.getRuntime().maxMemory();
        Serie total = new Serie();
        Serie used = new Serie();

        ArrayList<MemoryDetailsEntry> memoryDetails = ( ArrayList<MemoryDetailsEntry> )memoryLoad.getUpdatedValue();
        HashMap<Long, Long> totalData = new HashMap<>();
        HashMap<Long, Long> usedData = new HashMap<>();

        Long interval = 0L;
        Long lastInterval = null;
        long now = System.currentTimeMillis();
        for( MemoryDetailsEntry entry : memoryDetails )
        {
            // Integer division floors to the bucket index: a sample at 125,000 ms falls in bucket
            // 2, so its neighbours are buckets 1 and 3.
            interval = entry.getTime() / intervalMillis;

            // add some zero points around the value
            lastInterval = interval - 1;
            Long nextInterval = interval + 1;
            // A neighbour bucket that starts after the current time is dropped: in the example,
            // bucket 3 starts at 180,000 ms, so with now at 150,000 ms only the earlier point is
            // added.
            if( nextInterval * intervalMillis > now )
            {
                nextInterval = null;
            }

            
            // Several samples in one minute collapse to their largest value; a zero stored here
            // earlier as padding is replaced, because any real total is at least zero.
            Long value = totalData.get( interval );
            if( value == null )
            {
                totalData.put( interval, entry.getTotal() );
            }
            else
            {
                totalData.put( interval, Math.max( entry.getTotal(), value ) );   
            }

            // Zero points only fill empty buckets, so they never overwrite a real sample, and the
            // line drops to zero around gaps in sampling.
            if( totalData.get( lastInterval ) == null )
            {
                totalData.put( lastInterval, 0L );
            }
            if( nextInterval != null && totalData.get( nextInterval ) == null )
            {
                totalData.put( nextInterval, 0L );
            }
            max = Math.max( max, entry.getTotal() );

            value = usedData.get( interval );
            if( value == null )
            {
                usedData.put( interval, entry.getUsed() );
            }
            else
            {
                usedData.put( interval, Math.max( entry.getUsed(), value ) );   
            }

            if( usedData.get( lastInterval ) == null )
            {
                usedData.put( lastInterval, 0L );
            }
            if( nextInterval != null && usedData.get( nextInterval ) == null )
            {
                usedData.put( nextInterval, 0L );
            }
        }
        // Only the total series gets tooltip labels; each shows the bucket's time, reserved memory
        // as total minus used, used memory when present, and total.
        for( Map.Entry<Long, Long> entry : totalData.entrySet() )
        {
            DateFormat df = DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.SHORT, ClientLocale.getThreadLocale() );
            df.setTimeZone( ClientTimezone.getTimeZone() );
            String date = df.format( new Date( entry.getKey() * intervalMillis ) ) + "\n";
            long totVal = entry.getValue();
            long usedVal = 0;
            Long value = usedData.get( entry.getKey() );
            if( value != null )
            {
                usedVal = value.longValue();
            }
            String label = date
            	+ StatisticsPlugin.MSG.getMsg( "statistics.entry.memory.linechart.legend.reserved" )
                + ": " + MemoryLoadStatistics.formatBytes( totVal - usedVal );
            if( value != null )
            {
                label += "\n" + StatisticsPlugin.MSG.getMsg( "statistics.entry.memory.linechart.legend.used" )
                    + ": " + MemoryLoadStatistics.formatBytes( value.longValue() );
            }
            label += "\n" + StatisticsPlugin.MSG.getMsg( "statistics.entry.memory.linechart.legend.total" )
                    + ": " + MemoryLoadStatistics.formatBytes( totVal );
            total.addSerie( entry.getKey() * intervalMillis, entry.getValue(), label );
        }

        // Used points are added without a label; the total label for the same bucket already lists
        // the used value.
        for( Map.Entry<Long, Long> entry : usedData.entrySet() )
        {
            used.addSerie( entry.getKey() * intervalMillis, entry.getValue(), null );
        }

        // HashMap iteration has no order, so both series are sorted by x value; points whose first
        // element is not a Long compare as equal.
        Comparator<Object[]> comparator = new Comparator<Object[]>()
        {
            public int compareEntries( Object[] o1, Object[] o2 )
            {
                if( o1[0] instanceof Long && o2[0] instanceof Long )
                {
                    return ( ( Long )o1[0] ).compareTo( ( Long )o2[0] );
                }
                return 0;
            }

            @Override
            public int compare( Object[] o1, Object[] o2 )
            {
                return compareEntries( o1, o2 );
            }
        };

        Collections.sort( total, comparator );
        Collections.sort( used, comparator );

        Axis x = new Axis( true );
        x.setTickFormat( Axis.TickFormat.time );
        // The x axis spans the 24 hours before now (60,000 × 60 × 24 = 86,400,000 ms), so older
        // samples fall outside the visible range.
        long now1 = System.currentTimeMillis();
        x.setMax( now1 );
        x.setMin( now1 - intervalMillis * 60 * 24 );

        Axis y = new Axis( false );
        y.setMax( max );
        y.setTickFormat( Axis.TickFormat.memory );

        ChartOptions options = new ChartOptions();
        options.setShowXTrackLine( true );
        options.setxAxis( x );
        options.setyAxis( y );

        ChartData data = new ChartData( options );

        // Both plots are filled; the total plot is added first under the reserved legend, and the
        // used plot after it.
        Lines totalLines = new Lines();
        totalLines.setFilled( true );
        Plot totalPlot = new Plot( total, StatisticsPlugin.MSG.getMsg( "statistics.entry.memory.linechart.legend.reserved" ) );
        totalPlot.setLines( totalLines);

        data.addPlot( totalPlot );

        Lines usedLines = new Lines();
        usedLines.setFilled( true );

        Plot usedPlot = new Plot( used, StatisticsPlugin.MSG.getMsg( "statistics.entry.memory.linechart.legend.used" ) );
        usedPlot.setLines( usedLines );

        data.addPlot( usedPlot );

        return data;
    }
}
