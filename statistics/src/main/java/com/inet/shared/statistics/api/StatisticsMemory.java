package com.inet.shared.statistics.api;

import com.inet.annotations.InternalApi;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.statistics.server.StatisticsBackupManager;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * A StatisticMemory Object memory which grows over execution time. The idea behind a StatisticsMemory object is to reduce
 * a memory object from size over time to fixed size. A StatisticsMemory object can update itself for every call of getUpdate
 * or is shutdown or started.
 * The class desire that a serializable object is provided. A JSON compatible result is needed. What mean that after render the serializable like JSON.stringify(varObj)
 * a valid JSON String is returned which can be parsed on the client with e.g. JSON.parse(response);
 */
@InternalApi
public abstract class StatisticsMemory<T extends Serializable>
{
    /**
     * Returns the updated memory value.
     * @param memory the current value, can be null
     * @param start true on start
     * @param stop true on stop
     * @return the updated value
     */
    public abstract T update( @Nullable T memory, boolean start, boolean stop );

    /**
     * Each StatisticsMemory need a unique key, e.g. the name of the extension.
     * @return the key.
     */
    public abstract String getKey();

    /**
     * Call update before it can access. If the user decide to only use the old values or provide an intern buffer
     * the implementation override the update function
     */
    public void start( )
    {
    }

    /**
     * Call update before it can access. If the user decide to only use the old values or provide an intern buffer
     * final update before plugin stop implement the method.
     */
    public void stop(  )
    {

    }

    /**
     * Unchecked cast. Because of erasure, nothing is checked here, and a wrong type fails with
     * ClassCastException only where the result is used as T.
     */
    public T cast( Object o )
    {
        @SuppressWarnings( "unchecked" )
        T convertedObject = (T)o;
        return convertedObject;
    }
    /**
     * Override the fromJson to always get a good JSON String.
     * @param object e.g. JSON or XML string
     * @return return the parsed value
     */
   public abstract T fromJson( String object );

    /**
     * Optional Method if you can check the value on load or will like to update the extension with its value of the backup. Never call update. Is called before start.
     * @param memory previous stored memory.
     */
   public void loadFromBackup(T memory)
   {

   }

    /**
     * Looks up the backup manager registered by the statistics plugin on each call, so it needs
     * that plugin's registerExtension to have run.
     */
    public T getUpdatedValue( )
    {
        StatisticsBackupManager sbm = ServerPluginManager.getInstance().getSingleInstance( StatisticsBackupManager.class );
        // Unchecked cast of whatever the manager holds for this memory. A mismatch with T shows up
        // only at the caller.
        return sbm.getMemoryData(this);
    }
}
