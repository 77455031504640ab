package com.inet.shared.diagnostics.widgets.information;

import com.inet.shared.diagnostics.shared.DiagnosticsUtils;
import com.inet.shared.diagnostics.widgets.information.model.InformationDetails.Entry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * class to take system Memory snapshots
 */
public class MemoryUsageSampler {


    /**
     * Ordered by time, oldest first. Guarded by its own monitor, which both the timer task and
     * getEntries use.
     */
    private ArrayList<Entry> entries = new ArrayList<Entry>();

    private Timer timer;

    private int intervalMillis;

    /**
     * @param intervalMillis the interval duration in millisseconds how long are the periods to take system snapshots
     */
    public MemoryUsageSampler( int intervalMillis ) {
        this.intervalMillis = intervalMillis;
    }

    /**
     * @return a copy of the entries, safe to iterate and modify
     */
    public ArrayList<Entry> getEntries() {
        ArrayList<Entry> result = new ArrayList<>();
        synchronized( entries ) {
            result.addAll( entries );
        }
        return result;
    }

    /**
     * Start doing memory snapshots in an interval of the given intervalMillis. Snapshots older than one day are removed.
     */
    public void start() {
        // Daemon timer, so sampling never keeps the JVM from exiting.
        timer = new Timer( "Diagnostics memory usage", true );

        TimerTask memoryUsageChecker = new TimerTask() {
            @Override
            public void run() {
                // Read outside the lock. The entry stores total and used = total - free.
                long free = Runtime.getRuntime().freeMemory();
                long total = Runtime.getRuntime().totalMemory();
                synchronized( entries ) {
                    long removeInstancesFrom = System.currentTimeMillis() - DiagnosticsUtils.MEMORIZED_MAX_INTERVAL;
                    for( Iterator<Entry> iterator = entries.iterator(); iterator.hasNext(); ) {
                        Entry entry = iterator.next();
                        if( entry.getTime() < removeInstancesFrom ) {
                            iterator.remove();
                        } else {
                            // Entries are appended in time order, so the first entry that is young
                            // enough ends the pruning.
                            break;
                        }
                    }
                    entries.add( new Entry( System.currentTimeMillis(), total, total - free, 0 ) );

                }
            }
        };
        // First sample after 5 ms, then one every intervalMillis. Timer.schedule throws if the
        // interval is not positive.
        timer.schedule( memoryUsageChecker, 5, intervalMillis );
    }

    /**
     *  end doing memory snapshots
     */
    public void stop() {
        if( timer != null ) {
            timer.cancel();
        }
    }

}
