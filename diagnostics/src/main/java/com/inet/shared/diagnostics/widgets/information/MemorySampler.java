/*
 * Samples JVM heap and cache memory on a timer and keeps a rolling history covering the last 24
 * hours. start schedules a task that stores the latest sizes and appends an entry after dropping
 * expired ones. getEntries returns a copy taken under the same lock on the list. stop cancels the
 * task only if start has created it.
 */
package com.inet.shared.diagnostics.widgets.information;

import com.inet.cache.CacheManager;
import com.inet.shared.diagnostics.widgets.information.model.InformationDetails;
import com.inet.thread.timer.DefaultTimer;
import com.inet.thread.timer.DefaultTimerTask;

import java.util.ArrayList;
import java.util.Iterator;

public class MemorySampler {

    private ArrayList<InformationDetails.Entry> entries = new ArrayList<>();
    private DefaultTimerTask samplerTask;
    private int periodMillis;
    private long totalMemory;
    private long usedMemory;
    private long cacheMemory;

    public MemorySampler( int periodMillis ) {
        this.periodMillis = periodMillis;
    }

    public ArrayList<InformationDetails.Entry> getEntries(){
        ArrayList<InformationDetails.Entry> list = new ArrayList<>();
        // Copying under the lock lets callers iterate freely while the timer task keeps adding and
        // removing entries.
        synchronized(entries) {
            list.addAll(entries);
        }

        return list;
    }
    public long getUsedMemory(){
        return usedMemory;
    }
    public long getCacheMemory(){
        return cacheMemory;
    }

    public void start(){
        samplerTask = new DefaultTimerTask() {
            @Override
            public void runImpl() {
                totalMemory = Runtime.getRuntime().totalMemory();
                // Used memory is the currently allocated heap minus its free part, so it never
                // exceeds totalMemory.
                usedMemory = totalMemory - Runtime.getRuntime().freeMemory();
                cacheMemory = CacheManager.getMemorySize();

                synchronized (entries){
                    // remove old entries
                    long yesterday = System.currentTimeMillis() - (24 * 60 * 60 * 1000);

                    Iterator<InformationDetails.Entry> iterator = entries.iterator();
                    while(iterator.hasNext()){
                        // Entries are appended in time order, so the scan stops at the first
                        // sample from within the last 24 hours (86,400,000 ms). Every entry before
                        // that one is removed.
                        if(iterator.next().getTime() >= yesterday){
                            break;
                        }
                        iterator.remove();
                    }
                    // add new entry
                    entries.add(new InformationDetails.Entry( System.currentTimeMillis(), totalMemory, usedMemory, cacheMemory ));
                }
            }
        };
        DefaultTimer.getInstance().schedule( samplerTask, 5, periodMillis );
    }

    public void stop()
    {
        if(samplerTask != null){
            samplerTask.cancel();
        }
    }
}
