/*
 * Samples JVM heap usage on a daemon timer and merges the samples into a stored list ordered by
 * time. start schedules a task that adds a total/used sample to a shared buffer every
 * intervalMillis. update passes the stored list to collectEntries, which copies it, drops old
 * leading entries and appends the buffered samples. Access to the buffer is synchronized on it,
 * because the timer thread and the update caller both use it.
 */
package com.inet.shared.statistics.server.entries.memory;

import com.inet.lib.json.Json;
import com.inet.shared.statistics.api.StatisticsMemory;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Statistics entry. Shows the memory usage.
 *
 */
public class MemoryStatistics extends StatisticsMemory {

    /**
     * Holds the samples taken since the last next update.
     */
    private ArrayList<MemoryDetailsEntry> entries = new ArrayList<MemoryDetailsEntry>();
    private Timer timer;
    private int intervalMillis;

    public MemoryStatistics(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public ArrayList<MemoryDetailsEntry> collectEntries(ArrayList<MemoryDetailsEntry> currentArray, boolean isLastUpdate, boolean isNextUpdate) {
        // Works on a copy, so the passed list stays unchanged, and a null list yields a new one.
        ArrayList<MemoryDetailsEntry> newEntries = currentArray == null ? new ArrayList<>() : new ArrayList<>(currentArray);
        synchronized (entries) {
            if (isLastUpdate) {
                // On the last update the timer stops first, so the zero sample at the current time
                // ends the data. start must have run before this, because it creates the timer.
                timer.cancel();
                entries.add(new MemoryDetailsEntry(System.currentTimeMillis(), 0, 0));
            }

            // remove old entries
            long minTime = System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 100); // 24 hours * 100
            for (Iterator<MemoryDetailsEntry> iterator = newEntries.iterator(); iterator.hasNext();) {
                MemoryDetailsEntry entry = iterator.next();
                // Removal stops at the first entry recent enough to keep, so only a leading run of
                // old entries is dropped. This depends on the list being in time order.
                if (entry.getTime() < minTime) {
                    iterator.remove();
                } else {
                    break;
                }
            }

            newEntries.addAll(entries);
            // Without a next update the buffer keeps its samples, and a later call appends them
            // again.
            if (isNextUpdate) {
                entries.clear();
            }
        }
        return newEntries;
    }

    /**
     * @param newEntries result of {@link #collectEntries(ArrayList, boolean, boolean)} with the current time marker. To
     *            end the empty data range at the current time.
     */
    public void appendTimeMarkers(ArrayList<MemoryDetailsEntry> newEntries) {
        // If the data ends on a nonzero sample, a zero one interval later closes the line. For
        // example, a last sample at 600,000 ms with an interval of 60,000 ms gets a zero at
        // 660,000, before the zero at now.
        if (!newEntries.isEmpty() && newEntries.get(newEntries.size() - 1).getTotal() != 0) {
            newEntries.add(new MemoryDetailsEntry(newEntries.get(newEntries.size() - 1).getTime() + intervalMillis, 0, 0));
        }
        newEntries.add(new MemoryDetailsEntry(System.currentTimeMillis(), 0, 0));
    }

    @Override
    public String getKey() {
        return "MemoryLoad";
    }

    @Override
    public void start() {
        timer = new Timer("Statistics memory usage", true);
        // The first run comes after 5 ms, then one every intervalMillis.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                long free = Runtime.getRuntime().freeMemory();
                long total = Runtime.getRuntime().totalMemory();
                synchronized (entries) {
                    entries.add(new MemoryDetailsEntry(System.currentTimeMillis(), total, total - free));
                }
            }
        }, 5, intervalMillis);
    }

    @Override
    public void stop() {
        timer.cancel();
    }

    public ArrayList<MemoryDetailsEntry> parseEntries(String json) {
        // The element type is passed so that array items become MemoryDetailsEntry objects.
        return (ArrayList<MemoryDetailsEntry>)new Json().fromJson(json, ArrayList.class, new Type[]{MemoryDetailsEntry.class});
    }

    /**
     * Formats a byte count with a readable unit.
     *
     * @param bytes the count in bytes
     * @return the string with the size up to TB
     */
    public static String formatBytes(double bytes) {
        String result = bytes + " Bytes";
        String[] units = new String[] {"Byte", "KB", "MB", "GB", "TB"};
        // Divides by 1024 while the value is 1000 or more, and rounds non-byte units to two
        // decimals. For example, 1536 gives 1.5 KB and 1000 gives 0.98 KB.
        for (int i = 0; i < units.length; i++) {
            if (i == 0 || bytes == 0) {
                result = Math.round(bytes) + " " + units[i];
            } else {
                result = Math.round(bytes * 100) / 100.0 + " " + units[i];
            }
            if (bytes < 1000) {
                break;
            }
            bytes = bytes / 1024;
        }
        return result;
    }

    @Override
    public void loadFromBackup(Serializable object) {
        // Adds the markers to the restored list in place.
        appendTimeMarkers((ArrayList<MemoryDetailsEntry>)object);
    }

    @Override
    public Serializable fromJson(String json) {
        return parseEntries(json);
    }

    @Override
    public Serializable update(Serializable currentValue, boolean isLastUpdate, boolean isNextUpdate) {
        return collectEntries((ArrayList<MemoryDetailsEntry>)currentValue, isLastUpdate, isNextUpdate);
    }
}
