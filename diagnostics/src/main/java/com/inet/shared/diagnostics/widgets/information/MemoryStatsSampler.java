package com.inet.shared.diagnostics.widgets.information;

import com.inet.cache.CacheManager;
import com.inet.shared.diagnostics.shared.DiagnosticsUtils;
import com.inet.shared.diagnostics.widgets.information.model.InformationDetails;
import com.inet.thread.timer.DefaultTimer;
import com.inet.thread.timer.DefaultTimerTask;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Saves all the memory entries by running a statistics task
 */
public class MemoryStatsSampler
{
    /**
     * Kept in insertion order, so the oldest entries come first. Every access synchronizes on this
     * list.
     */
    private ArrayList<InformationDetails.Entry> entries = new ArrayList<>();

    private DefaultTimerTask statsTask;

    private int period;

    private long totalMemory; // total memory of the vm at the last run
    private long usedMemory; // used memory of the vm at the last run
    private long cacheMemory; // cache memory size at the last run

    /**
     * Create a new object which runs a statistic sampler task
     * 
     * @param period of the task to run through the memory
     */
    public MemoryStatsSampler( int period )
    {
        this.period = period;
    }

    /**
     * return Entry list
     * 
     * @return entries information
     */
    public ArrayList<InformationDetails.Entry> getEntries()
    {
        // Returns a copy made under the lock, so callers can iterate while the timer task keeps
        // adding and removing entries.
        ArrayList<InformationDetails.Entry> list = new ArrayList<>();
        synchronized( entries )
        {
            list.addAll( this.entries );
        }
        return list;
    }

    /**
     * 
     * @return the used memory saved by the last run of the statsTask
     */
    public long getUsedMemory()
    {
        return usedMemory;
    }

    /**
     * 
     * @return the cache memory saved by the last run of the statsTask
     */
    public long getCacheMemory()
    {
        return cacheMemory;
    }

    /**
     * start the sampler
     */
    public void start()
    {
        statsTask = new DefaultTimerTask()
        {
            @Override
            public void runImpl()
            {
                totalMemory = Runtime.getRuntime().totalMemory();
                usedMemory = totalMemory - Runtime.getRuntime().freeMemory();
                cacheMemory = CacheManager.getMemorySize();
                synchronized( entries )
                {
                    // reduce memory usage, remove all entries older than one day
                    long limit = System.currentTimeMillis() - DiagnosticsUtils.MEMORIZED_MAX_INTERVAL;
                    Iterator<InformationDetails.Entry> it = entries.iterator();
                    // Stops at the first entry that is not too old. This relies on entries being
                    // appended in time order.
                    while( it.hasNext() && it.next().getTime() < limit )
                    {
                        it.remove();
                    }
                    entries.add( new InformationDetails.Entry( System.currentTimeMillis(), totalMemory, usedMemory,
                            cacheMemory ) );
                }
            }
        };
        // Runs repeatedly every period. The getters return 0 until the first run.
        DefaultTimer.getInstance().schedule( statsTask, 5, period );
    }

    /**
     * stop the statTask
     */
    public void stop()
    {
        // Calling stop before start does nothing.
        if( statsTask != null )
        {
            statsTask.cancel();
        }
    }
}
