package com.inet.shared.statistics.server.entries.memory;

import com.inet.lib.json.Json;
import com.inet.shared.statistics.api.StatisticsMemory;
import com.inet.thread.timer.DefaultTimer;
import com.inet.thread.timer.DefaultTimerTask;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import javax.annotation.Nullable;

/**
 * This class executes the memory information to the container.
 */
public class MemoryLoadStatistics extends StatisticsMemory
{

    /**
     * Guarded by synchronizing on the list, because the timer task adds samples on its own thread.
     */
    private ArrayList<MemoryDetailsEntry> memoryDetails = new ArrayList<>();

    private DefaultTimerTask timerTask;

    /**
     * Milliseconds between samples. appendSnapshot also uses it as the gap before its closing zero
     * entry.
     */
    private int period;

    /**
     * 
     * @param period interval in milliseconds between the memory samples
     */
    public MemoryLoadStatistics( int period )
    {
        this.period = period;
    }

    /**
     * Merges the collected memory details into the given list and drops leading entries older than 100 days.
     * @param merged the entries collected so far, can be null
     * @param takeSnapshot true, to stop the sampling and append a zero entry
     * @param clearAfter true, to clear the collected entries after merging
     * @return ArrayList of the merged memory details
     */
    public ArrayList<MemoryDetailsEntry> mergeEntries( @Nullable ArrayList<MemoryDetailsEntry> merged,
                               boolean takeSnapshot,
                               boolean clearAfter )
    {
        if( merged == null )
        {
            merged = new ArrayList<>();
        }
        else
        {
            // Copied so that the caller's list is never modified.
            merged = new ArrayList<>( merged );
        }
        synchronized( memoryDetails )
        {
            if( takeSnapshot )
            {
                // timerTask is null until start has run.
                if( timerTask != null )
                {
                    timerTask.cancel();
                }
                memoryDetails.add( new MemoryDetailsEntry( System.currentTimeMillis(), 0, 0 ) );
            }
            // 100 days = 8640000000 ms. The 1000L literal keeps the product in long arithmetic,
            // which prevents int overflow.
            long minTime = System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 100/*max days*/;
            Iterator<MemoryDetailsEntry> iterator = merged.iterator();
            // Only leading entries are dropped, and the loop stops at the first entry inside the
            // window. This assumes ascending time order, so older entries later in the list
            // remain.
            while( iterator.hasNext() )
            {
                if( iterator.next().getTime() < minTime )
                {
                    iterator.remove();
                }
                else
                {
                    break;
                }
            }
            merged.addAll( memoryDetails );
            if (clearAfter) {
                memoryDetails.clear();
            }
        }
        return merged;
    }

    /**
     * 
     * @param memory ArrayList with snapshot
     */
    public void appendSnapshot( ArrayList<MemoryDetailsEntry> memory )
    {
        // If the last sample is not already a zero entry, a zero point one period later makes the
        // line drop right after the last real sample. A second zero point is then added at the
        // current time. An empty list only gets the second one.
        if( !memory.isEmpty() && memory.get( memory.size() - 1 ).getTotal() != 0 )
        {
            memory.add( new MemoryDetailsEntry( memory.get( memory.size() - 1 ).getTime() + period, 0, 0 ) );
        }
        memory.add( new MemoryDetailsEntry( System.currentTimeMillis(), 0, 0 ) );
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getKey()
    {
        return "MemoryLoad";
    }

    /* 
    * {@inheritDoc}
    */
    @Override
    public void start()
    {
        timerTask = new DefaultTimerTask()
        {
            @Override
            public void runImpl()
            {
                long freeMemory = Runtime.getRuntime().freeMemory();
                long totalMemory = Runtime.getRuntime().totalMemory();

                synchronized( memoryDetails )
                {
                    memoryDetails.add( new MemoryDetailsEntry( System.currentTimeMillis(), totalMemory, totalMemory - freeMemory ) );
                }
            }
        };

        // The first sample comes after a delay of 5, and samples follow every period after that.
        DefaultTimer.getInstance().schedule( timerTask, 5, period );
    }

    /* 
    * {@inheritDoc}
    */
    @Override
    public void stop()
    {
        // start must have run first, because timerTask is only assigned there.
        timerTask.cancel();
    }

    /**
     * Parse memory details
     * @param json the JSON data
     * @return ArrayList of memorydetails to parse from json
     */
    public ArrayList<MemoryDetailsEntry> parseEntries( String json )
    {
        return ( ArrayList<MemoryDetailsEntry> )new Json().fromJson( json, ArrayList.class, new Type[] { MemoryDetailsEntry.class } );
    }

    /**
     * For example 1096 MBytes will switch to a GByte value. It formats a given value in to a rounded MB/GB/TB/ size
     * @param bytes which are formatted bytes to the max unit
     * @return formatedbyte as string
     */
    public static String formatBytes( double bytes )
    {
        // The value is divided by 1024 while it is 1000 or more. Bytes are rounded to whole
        // numbers, and larger units to two decimals. For example, 1500000 gives "1.43 MB", and
        // 1000 gives "0.98 KB". Values beyond 1000 TB stay in TB.
        String str = bytes + " Bytes";
        String[] SIZE_UNITS = new String[]
        {"Byte", "KB", "MB", "GB", "TB"};
        for( int i = 0; i < SIZE_UNITS.length; i++ )
        {
            if( i == 0 || bytes == 0 )
            {
                str = Math.round( bytes ) + " " + SIZE_UNITS[i];
            }
            else
            {
                str = (double)Math.round( bytes*100 )/100 + " " + SIZE_UNITS[i];
            }
            if( bytes < 1000 )
            {
                break;
            }
            bytes /= 1024;
        }
        return str;
    }

    /**
     * Append a offline snapshot with no usade memory to the current Value
     */
    @Override
    public void loadFromBackup( Serializable value )
    {
        // The zero entries are appended directly to the restored list, marking the offline gap.
        appendSnapshot( ( ArrayList<MemoryDetailsEntry> )value );
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Serializable fromJson( String json )
    {
        return parseEntries( json );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Serializable update( @Nullable Serializable memory, boolean takeSnapshot, boolean clearAfter )
    {
        return mergeEntries( ( ArrayList<MemoryDetailsEntry> )memory, takeSnapshot, clearAfter );
    }

}
