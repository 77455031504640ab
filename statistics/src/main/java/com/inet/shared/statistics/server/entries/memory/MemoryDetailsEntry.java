/*
 * Holds one sample in three longs that are set once in the constructor and read through getters,
 * with no setters, marked for JSON output and Java serialization.
 */
package com.inet.shared.statistics.server.entries.memory;

import com.inet.annotations.JsonData;

import java.io.Serializable;

/**
 * One memory sample: time in milliseconds, total and used memory in bytes.
 */
@JsonData
public class MemoryDetailsEntry implements Serializable
{

    private long time;

    private long total;

    private long used;

    /**
     * Values are stored as given, and nothing checks that used stays at or below total.
     */
    public MemoryDetailsEntry( long time, long total, long used )
    {
        this.time = time;
        this.total = total;
        this.used = used;
    }

    public long getTime()
    {
        return time;
    }

    public long getTotal()
    {
        return total;
    }

    public long getUsed()
    {
        return used;
    }
}
