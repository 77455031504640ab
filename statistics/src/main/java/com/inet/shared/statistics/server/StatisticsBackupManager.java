/*
 * Keeps the data of registered StatisticsMemory objects in a HardDiskStoreMap keyed by memory key,
 * and writes it to a persistence zip that holds one JSON entry per memory. Memories must be
 * registered before loadBackup runs. loadBackup reads the zip, or the older serialized format,
 * back into each memory and into the store. start then schedules periodic storeBackup(false) runs
 * and adds a shutdown finalizer, and stop writes a final backup with stop=true. storeBackup and
 * loadBackup are synchronized on the manager, and the code that puts into dataStore holds the
 * dataStore lock.
 */
package com.inet.shared.statistics.server;

import com.inet.cache.CacheStrategy;
import com.inet.cache.HardDiskStoreMap;
import com.inet.cache.shutdown.ShutdownFinalizer;
import com.inet.cache.shutdown.ShutdownManager;
import com.inet.lib.io.FastBufferedInputStream;
import com.inet.lib.io.FastBufferedOutputStream;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonException;
import com.inet.lib.util.IOFunctions;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.StatisticsMemory;
import com.inet.thread.timer.DefaultTimer;
import com.inet.thread.timer.DefaultTimerTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Manages backup of Statistics.
 */
public class StatisticsBackupManager {

    /**
     * Registered memories in registration order; storeBackup writes zip entries in this order.
     */
    private List<StatisticsMemory<?>> memories         = new ArrayList<>();

    /**
     * Keys used only for the duplicate check in registerMemory; loadBackup sets this to null once
     * registration is closed.
     */
    private List<String>              memoryKeys       = new ArrayList<>();

    /**
     * Periodic backup task, null until start runs; stop treats null as never started.
     */
    private DefaultTimerTask          timerTask;

    /**
     * Set by loadBackup whatever its outcome, and from then on registerMemory throws.
     */
    private boolean                   backupLoaded     = false;

    /**
     * Set once the final backup is written, so a periodic backup that waited for it writes nothing.
     */
    private boolean                   stopped          = false;

    /**
     * Used both as the delay before the first periodic backup and as the period between backups.
     */
    private int                       backupIntervalMillis;

    /**
     * Held in a field so that ShutdownManager.add and ShutdownManager.remove receive the same
     * instance.
     */
    private ShutdownFinalizer         shutdownFinalizer;

    /**
     * Latest data per memory key, either loaded from a backup or kept by periodic updates; data
     * produced by a stop update is not put here.
     */
    private HardDiskStoreMap<String, Serializable> dataStore;

    /**
     * Creates a StatisticsBackupmanager with a backup interval of 5 minutes.
     */
    public StatisticsBackupManager()
    {
        // 300000 ms is 5 minutes.
        this(300000);
    }

    /**
     * Create a new StatisticsBackupManager
     *
     * @param backupIntervalMillis Interval to backup in milliseconds
     */
    public StatisticsBackupManager(int backupIntervalMillis)
    {
        this.backupIntervalMillis = backupIntervalMillis;
        shutdownFinalizer = () -> storeBackup(true);
        dataStore = new HardDiskStoreMap<>(CacheStrategy.Normal);
    }

    /**
     * Registers the {@code StatisticsMemory} for backup.
     *
     * @param memory The {@code StatisticsMemory} whose data needs to be backed up.
     */
    public void registerMemory(StatisticsMemory<?> memory)
    {
        // This check must come before the contains call, because memoryKeys is null after
        // loadBackup.
        if (backupLoaded)
        {
            throw new IllegalStateException("No StatisticsMemory can be added after the backup was loaded!");
        }
        else if (memoryKeys.contains(memory.getKey()))
        {
            throw new IllegalArgumentException(
                    "Memory '" + memory.getKey() + "' is already present and cannot be added again!");
        }
        memoryKeys.add(memory.getKey());
        memories.add(memory);
    }

    /**
     * Writes the backup of the currently registered memories
     *
     * @param stop {@code true} if the backup is written on stop or shutdown
     */
    private synchronized void storeBackup(boolean stop)
    {
        // After a stop backup, later calls return at once until start clears the flag. This covers
        // a timer run that was waiting on the lock and a finalizer that runs after stop.
        if (stopped)
        {
            return;
        }
        // Set before writing, so even a failed final write still blocks later writes.
        stopped = stop;
        PersistenceEntry backupEntry =
                Persistence.getInstance().resolve(".cr_statisticsPluginBackup.zip");
        try (OutputStream outputStream = backupEntry.getOutputStream())
        {
            try (ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream))
            {
                // Entries are stored without compression.
                zipOutputStream.setLevel(Deflater.NO_COMPRESSION);
                for (StatisticsMemory memory : memories)
                {
                    // The entry name is the key plus ".json", for example "sessions" becomes
                    // "sessions.json"; loadBackup strips the last five characters to recover the
                    // key.
                    zipOutputStream.putNextEntry(new ZipEntry(memory.getKey() + ".json"));
                    // A failure for one memory is logged and the loop moves on to the next memory,
                    // while the entry already opened stays in the zip with whatever was written to
                    // it.
                    try
                    {
                        Serializable updatedData = updateMemory(memory, stop);
                        // Flushed so that all of the JSON bytes reach the current entry before the
                        // next putNextEntry.
                        FastBufferedOutputStream bufferedWriter = new FastBufferedOutputStream(zipOutputStream);
                        new Json().toJson(updatedData, bufferedWriter);
                        bufferedWriter.flush();
                    }
                    catch (Throwable e)
                    {
                        StatisticsPlugin.LOGGER.error("Cannot store statistical data for " + memory.getKey());
                        StatisticsPlugin.LOGGER.error(e);
                    }
                }
            }
        }
        catch (IOException e)
        {
            StatisticsPlugin.LOGGER.error(e);
        }
    }

    /**
     * Runs the stored value for the key through memory.update while holding the dataStore lock, so
     * reading, updating and putting back happen as one step against other code that takes the
     * lock. Only non-stop results are kept for the next run.
     */
    private <T extends Serializable> T updateMemory(StatisticsMemory<T> memory, boolean stop)
    {
        synchronized (dataStore)
        {
            T data = memory.cast(dataStore.get(memory.getKey()));
            T updatedData = memory.update(data, stop, true);
            if (!stop)
            {
                // data updated on stop is not kept in the cache
                dataStore.put(memory.getKey(), updatedData);
            }
            return updatedData;
        }
    }

    /**
     * Load the stored Backup.
     */
    public synchronized void loadBackup()
    {
        // Set before the file is checked, so registration closes even when no backup exists or
        // loading fails.
        backupLoaded = true;
        memoryKeys = null;

        PersistenceEntry backupEntry = Persistence.getInstance().resolve(".cr_statisticsPluginBackup.zip");
        boolean hasError = false;
        // With no backup file, nothing is loaded and no error is reported.
        if (backupEntry.exists())
        {
            try (InputStream inputStream = backupEntry.getInputStream())
            {
                try (ZipInputStream zipInputStream = new ZipInputStream(inputStream))
                {
                    for (ZipEntry entry = zipInputStream.getNextEntry(); entry != null; entry = zipInputStream
                            .getNextEntry())
                    {
                        // An entry named "backupData.json" marks the older format. Loading hands
                        // over to loadLegacyBackup and returns here, skipping this method's own
                        // error handling.
                        if ("backupData.json".equals(entry.getName()))
                        {
                            loadLegacyBackup();
                            return;
                        }
                        if (entry.getName().endsWith(".json"))
                        {
                            // Removes ".json" (5 characters), for example "sessions.json" becomes
                            // "sessions".
                            String key = entry.getName().substring(0, entry.getName().length() - 5);
                            Optional<StatisticsMemory<?>> memoryOpt = memories.stream()//
                                    .filter(m -> m.getKey().equals(key))//
                                    .findFirst();
                            // Entries whose key matches no registered memory are skipped.
                            if (memoryOpt.isPresent())
                            {
                                // The |= keeps hasError true once any memory reports a read
                                // failure.
                                hasError |= loadMemoryFromStream(zipInputStream, memoryOpt.get());
                            }
                        }
                    }
                }
            }
            catch (Throwable e)
            {
                StatisticsPlugin.LOGGER.error(e);
                hasError = true;
            }
        }
        if (hasError)
        {
            StatisticsPlugin.LOGGER.error("Statistics backup file seems to be corrupted, see previous exception.");
            // After deletion, the next storeBackup writes a fresh file.
            backupEntry.deleteValue(); // delete if broken
        }
    }

    /**
     * Reads the remaining bytes of the current zip entry as UTF-8 text. Returns true only on an
     * IOException. JSON that does not fit is logged as incompatible and returns false, so it does
     * not cause the file to be deleted.
     */
    private <T extends Serializable> boolean loadMemoryFromStream(InputStream zipInputStream, StatisticsMemory<T> memory)
    {
        try
        {
            String jsonData = IOFunctions.readString(zipInputStream, StandardCharsets.UTF_8);
            try
            {
                Serializable data = memory.fromJson(jsonData);
                // The memory receives the data first, and dataStore then holds it as the starting
                // value for later updates.
                memory.loadFromBackup(memory.cast(data));
                synchronized (dataStore)
                {
                    dataStore.put(memory.getKey(), data);
                }
            }
            catch (JsonException e)
            {
                StatisticsPlugin.LOGGER
                        .info("Statistical data found for '" + memory.getKey() + "' is incompatible.");
            }
        }
        catch (IOException e)
        {
            StatisticsPlugin.LOGGER.error(e);
            return true;
        }
        return false;
    }

    /**
     * Loads a backup stored in the legacy format and deletes the legacy backup file.
     */
    private synchronized void loadLegacyBackup()
    {
        // Reads the "backupData.json" zip entry through Java serialization. The separate legacy
        // file is read only when the zip's input stream is null. If no serialized stream is found,
        // the method returns with nothing deleted. Otherwise the legacy file is always deleted at
        // the end, and the zip is deleted only on error.
        Persistence persistence = Persistence.getInstance();
        PersistenceEntry legacyEntry = persistence.resolve(".cr_statisticsPlugin.backup");
        PersistenceEntry backupEntry = persistence.resolve(".cr_statisticsPluginBackup.zip");
        boolean hasError = false;
        try (InputStream inputStream = backupEntry.getInputStream())
        {
            ObjectInputStream ois = null;
            if (inputStream != null)
            {
                ZipInputStream zipInputStream = new ZipInputStream(inputStream);
                for (ZipEntry zipEntry = zipInputStream.getNextEntry(); zipEntry != null; zipEntry = zipInputStream
                        .getNextEntry())
                {
                    if ("backupData.json".equals(zipEntry.getName()))
                    {
                        // Despite the ".json" name, this entry is read as a serialized object,
                        // expected to be a HashMap from memory key to JSON text.
                        ois = new ObjectInputStream(new FastBufferedInputStream(zipInputStream));
                        break;
                    }
                }
            }
            else
            {
                InputStream legacyStream = legacyEntry.getInputStream();
                if (legacyStream != null)
                {
                    ois = new ObjectInputStream(new FastBufferedInputStream(legacyStream));
                }
            }
            if (ois != null)
            {
                try
                {
                    // A ClassCastException here is not caught by the inner catch. The finally
                    // block closes ois, and the outer Throwable catch then marks the file as
                    // corrupted.
                    @SuppressWarnings("unchecked") // if this is not possible, the wrong file was loaded
                    HashMap<String, String> storage = (HashMap<String, String>)ois.readObject();
                    for (StatisticsMemory<?> memory : memories)
                    {
                        loadMemoryFromMap(storage, memory);
                    }
                }
                catch (IOException | ClassNotFoundException e)
                {
                    StatisticsPlugin.LOGGER.error(e);
                    hasError = true;
                }
                finally
                {
                    ois.close();
                }
            }
            else
            {
                // Returning here skips deletion of the legacy file.
                return; // no legacy data available
            }
        }
        catch (Throwable t )
        {
            StatisticsPlugin.LOGGER.error(t);
            hasError = true;
        }
        if (hasError)
        {
            StatisticsPlugin.LOGGER.error("Statistics backup file seems to be corrupted, see previous exception.");
            backupEntry.deleteValue();
        }
        // Runs whenever a serialized stream was read, including after an error.
        legacyEntry.deleteValue(); // delete legacy data
    }

    /**
     * Looks up the memory's key in the legacy map. A missing key is logged as info and leaves that
     * memory without backup data.
     */
    private <T extends Serializable> void loadMemoryFromMap(HashMap<String, String> storage, StatisticsMemory<T> memory)
    {
        String jsonData = storage.get(memory.getKey());
        if (jsonData != null)
        {
            try
            {
                Serializable data = memory.fromJson(jsonData);
                memory.loadFromBackup(memory.cast(data));
                synchronized (dataStore)
                {
                    dataStore.put(memory.getKey(), data);
                }
            }
            catch (JsonException e)
            {
                StatisticsPlugin.LOGGER
                        .info("Statistical data found for '" + memory.getKey() + "' is incompatible.");
            }
        }
        else
        {
            StatisticsPlugin.LOGGER
                    .info("No statistical data found for '" + memory.getKey()
                            + "' - no data prior to the server start is available.");
        }
    }

    /**
     * Start the backup.
     */
    public void start()
    {
        // Clears the stop flag so that a restart after stop writes backups again.
        stopped = false;
        timerTask = new DefaultTimerTask()
        {
            @Override
            public void runImpl() throws Throwable
            {
                storeBackup(false);
            }
        };

        // The first run comes after one interval, then one run every interval.
        DefaultTimer.getInstance().schedule(timerTask, backupIntervalMillis, backupIntervalMillis);
        for (StatisticsMemory memory : memories)
        {
            memory.start();
        }
        // Makes sure a shutdown without a call to stop still writes the final backup.
        ShutdownManager.add(shutdownFinalizer);
    }

    /**
     * Stops the backup and saves the backup data.
     */
    public void stop()
    {
        // Calling stop before start does nothing.
        if (timerTask == null)
        {
            return; // not running
        }
        try
        {
            ShutdownManager.remove(shutdownFinalizer);
        }
        catch (IllegalStateException ise)
        {
            // Ignore - already shutdown
        }
        // Stop all memories
        for (StatisticsMemory memory : memories)
        {
            // Memories are stopped first, and then the final backup calls update with stop=true on
            // each one.
            memory.stop();
        }
        // Write the final backup
        storeBackup(true);
        // Cancelled after the final write. A timer run already waiting for the lock finds stopped
        // set and writes nothing.
        timerTask.cancel();
    }

    /**
     * Gets the statistical data collected for a {@code StatisticsMemory}
     *
     * @param memory The associated memory
     * @return The current data
     * @see StatisticsMemory
     */
    public <T extends Serializable> T getMemoryData(StatisticsMemory<T> memory)
    {
        // Calls update with stop=false and a final false, and returns the result without putting
        // it back into dataStore.
        Serializable data = dataStore.get(memory.getKey());
        return memory.update(memory.cast(data), false, false);
    }

}
