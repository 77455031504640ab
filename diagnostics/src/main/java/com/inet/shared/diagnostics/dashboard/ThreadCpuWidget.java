package com.inet.shared.diagnostics.dashboard;

import com.inet.dashboard.api.AbstractMultiValueDashboardWidget;
import com.inet.dashboard.api.ClientWidgetKey;
import com.inet.dashboard.api.MultiValue;
import com.inet.dashboard.api.model.DashboardWidgetDefinition;
import com.inet.lib.ui.UIBuilder;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.thread.timer.DefaultTimer;
import com.inet.thread.timer.DefaultTimerTask;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.net.URL;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ForkJoinPool;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Dashboard widget showing per-thread CPU usage.
 * <p>
 * Uses {@link ThreadMXBean} to track CPU time per thread. A background {@link DefaultTimerTask} collects samples
 * every second and retains a rolling 60-second history. {@link #pushValues} builds a {@link MultiValue} based on
 * the chart type and settings, then sends it to all registered clients.
 *
 */
public class ThreadCpuWidget extends AbstractMultiValueDashboardWidget implements DashboardWidgetBase
{
    // class-wide, not part of instance.
    private static final DateTimeFormatter TIME_FORMAT =
            DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneId.systemDefault());

    /**
     * Guarded by its own monitor. The timer task and pushValues lock the same object.
     */
    @Nonnull
    private final Map<@Nonnull ClientWidgetKey, @Nonnull DashboardWidgetDefinition> definitions = new HashMap<>();

    /**
     * Keyed by thread ID. Written only by the timer task, read concurrently by pushValues.
     */
    private final ConcurrentHashMap<@Nonnull Long, @Nonnull ThreadSample> samples = new ConcurrentHashMap<>();

    private final ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();

    private DefaultTimerTask timerTask;

    /**
     * Creates a new instance.
     */
    public ThreadCpuWidget() {
        super("threadcpu", MSG, "threadcpu.");
    }

    @Override
    public URL getIcon() {
        return getClass().getResource("threadcpu.svg");
    }

    @Override
    public boolean isAvailable() {
        return SystemPermissionChecker.checkAccess(Permission.CONFIGURATION);
    }

    @Override
    protected void appendSetting(@Nonnull UIBuilder ui) {
        ui.defaultValue("representation", "line");

        ui.group("settings.filter", MSG.getMsg("settings.filter")).input().fixedNumber("topN");
        ui.defaultValue("topN", 10);
    }

    @Override
    public void register(@Nonnull String clientID, @Nonnull DashboardWidgetDefinition definition) {
        ClientWidgetKey key = new ClientWidgetKey(clientID, definition.getID());
        synchronized (definitions) {
            definitions.put(key, definition);
            if (timerTask == null) {
                timerTask = new DefaultTimerTask()
                {
                    private int idleTicks;

                    @Override
                    public void runImpl() throws Throwable
                    {
                        // Same lock as register and unregister, so timerTask is never replaced
                        // while another thread reads or sets it.
                        synchronized (definitions) {
                            if (definitions.isEmpty() && timerTask != null) {
                                // The post-increment compares the old count, so the task cancels
                                // itself on the 62nd consecutive tick without registered clients,
                                // roughly a minute after the last unregister. A later register
                                // sees timerTask as null and schedules a new task.
                                if (idleTicks++ > 60) {
                                    timerTask.cancel();
                                    timerTask = null;
                                    samples.clear();
                                    return;
                                }
                            } else {
                                idleTicks = 0;
                            }
                        }
                        updateSamples();
                        pushValues(definitions);
                    }
                };
                DefaultTimer.getInstance().schedule(timerTask, 0, 1000);
            }
        }
        // push data on register independent from timer execution
        ForkJoinPool.commonPool().execute(() -> pushValues(Map.of(key, definition)));
    }

    @Override
    public void unregister(@Nonnull String clientID, @Nonnull DashboardWidgetDefinition definition) {
        synchronized (definitions) {
            definitions.remove(new ClientWidgetKey(clientID, definition.getID()));
        }
    }

    /**
     * Samples the CPU time for all live threads and records the values in {@link #samples}.
     */
    private void updateSamples() {
        long[] allThreadIds = threadBean.getAllThreadIds();
        Set<Long> threadIds = new HashSet<>();

        for (long threadId : allThreadIds) {
            threadIds.add(threadId);
            // The JVM returns -1 here when the thread has ended since getAllThreadIds or CPU time
            // measurement is off. A thread without a sample is then skipped, and one with a sample
            // takes the dead-thread path in recordSample.
            long cpuTime = threadBean.getThreadCpuTime(threadId);
            @Nullable
            ThreadSample sample = samples.get(threadId);
            if (sample == null) {
                if (cpuTime < 0) {
                    continue; // no CPU time available for this thread
                }
                String threadName = getThreadName(threadId);
                sample = new ThreadSample(threadName);
                samples.put(threadId, sample);
            } else {
                sample.setThreadName(getThreadName(threadId));
            }
            if (!sample.recordSample(cpuTime)) {
                // no usable data left
                samples.remove(threadId);
            }
        }

        Iterator<Map.Entry<Long, ThreadSample>> iterator = samples.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, ThreadSample> next = iterator.next();
            if (threadIds.contains(next.getKey())) {
                continue;
            }
            // thread died
            if (!next.getValue().recordSample(-1)) { // make sure the old data is removed
                iterator.remove();
            }
        }
    }

    /**
     * Returns the name of a Java thread.
     *
     * @param threadId thread ID
     * @return the thread name or {@code "Thread-<id>"} if the info is not available
     */
    private @Nonnull String getThreadName(long threadId) {
        // The JVM returns null when the thread has ended between the ID listing and this call.
        ThreadInfo threadInfo = threadBean.getThreadInfo(threadId);
        if (threadInfo != null) {
            return threadInfo.getThreadName();
        } else {
            return "Thread-" + threadId;
        }
    }

    /**
     * Sends updated chart values to all registered clients.
     *
     * @param currentDefinitions map of client-widget key to widget definition
     */
    private void pushValues(
            @Nonnull Map<@Nonnull ClientWidgetKey, @Nonnull DashboardWidgetDefinition> currentDefinitions) {
        Map<@Nonnull ClientWidgetKey, @Nonnull DashboardWidgetDefinition> safeDefinitions;
        // The map is copied under its own lock so sendValues runs without holding the lock that
        // register and unregister wait for.
        synchronized (currentDefinitions) {
            safeDefinitions = new HashMap<>(currentDefinitions);
        }

        for (Map.Entry<@Nonnull ClientWidgetKey, @Nonnull DashboardWidgetDefinition> entry : safeDefinitions
                .entrySet()) {
            Map<String, Object> settings = entry.getValue().getSettings();
            sendValues(entry.getKey(),
                       () -> buildChartValues(settings, (String)entry.getValue().getSettings()
                               .getOrDefault("representation", "line")),
                       settings);
        }
    }

    /**
     * Builds the MultiValue for the chart based on the chart type and settings.
     */
    private @Nonnull MultiValue buildChartValues(@Nonnull Map<String, Object> settings, String chartType) {
        MultiValue multiValue = new MultiValue();

        if (samples.isEmpty()) {
            multiValue.addName(MSG.getMsg("threadcpu.nodata"));
            multiValue.setStatusMessage(MSG.getMsg("threadcpu.nodata"));
            return multiValue;
        }

        int topN = ((Number)settings.getOrDefault("topN", 10)).intValue();

        // Sort by window duration descending to pick top-N
        List<ThreadSample> allSamples = new ArrayList<>(samples.values());
        // Threads with fewer than two samples, or under 1 ms of CPU in the window, are left out of
        // every chart type.
        allSamples.removeIf(sample -> sample.getWindowDuration() == 0);
        if (allSamples.isEmpty()) {
            multiValue.addName(MSG.getMsg("threadcpu.nodata"));
            multiValue.setStatusMessage(MSG.getMsg("threadcpu.nodata"));
            return multiValue;
        }
        allSamples.sort(Comparator.comparingLong(ThreadSample::getWindowDuration).reversed());

        List<ThreadSample> topThreads;
        if (allSamples.size() > topN) {
            // A view of the local copy, so the reverse and sort below never touch the shared
            // samples map.
            topThreads = allSamples.subList(0, topN);
        } else {
            topThreads = allSamples;
        }
        if ("bar".equals(chartType)) {
            String chartOrientation = (String)settings.getOrDefault("chart_orientation", ORIENTATIONS.get(0));
            if ("LEFT".equals(chartOrientation) || "RIGHT".equals(chartOrientation)) {
                Collections.reverse(topThreads); // sort is reverse to columns order
            }
        } else {
            topThreads.sort(Comparator.comparing(ThreadSample::getThreadName, String.CASE_INSENSITIVE_ORDER));
        }

        long nowMillis = System.currentTimeMillis();

        multiValue.setValueFormat("{value}%");

        if ("line".equals(chartType)) {
            // One column per second over the last 60 seconds, one row per thread
            for (int i = 59; i >= 0; i--) {
                long t = nowMillis - i * 1000L;
                multiValue.addName(TIME_FORMAT.format(Instant.ofEpochMilli(t)));
            }
            for (ThreadSample threadSample : topThreads) {
                Deque<Long> deque = threadSample.getSamples();
                Object[] dataRow = new Object[60];
                // With the usual 61 samples this starts at -1, and the first sample only seeds
                // "last", so the 60 differences fill slots 0 to 59 exactly. With 5 samples it
                // starts at 55: slot 55 stays null and slots 56 to 59 hold the 4 differences.
                int index = 60 - deque.size();
                long last = -1;
                for (Long current : deque) {
                    if (last >= 0) {
                        // add CPU in percent from the difference in the given second
                        dataRow[index] = Math.min((current - last) / 10_000_000L, 100L);
                    }
                    last = current;
                    index++;
                }
                multiValue.addRow(threadSample.getThreadName(), null, Arrays.asList(dataRow));
            }
        } else if ("table".equals(chartType)) {
            // rows = 60 time bucket (seconds)
            // columns are the threads
            // Rows: one per second in window
            for (ThreadSample threadSample : topThreads) {
                multiValue.addName(threadSample.getThreadName());
            }
            for (int second = 0; second < 60; second++) {
                long t = nowMillis - second * 1000L;
                List<Object> dataRow = new ArrayList<>(Collections.nCopies(topThreads.size(), null));
                for (int col = 0; col < topThreads.size(); col++) {
                    ThreadSample threadSample = topThreads.get(col);
                    ArrayList<Long> samples = new ArrayList<>(threadSample.getSamples());
                    // Second 0 maps to the newest sample and goes back one sample per row. The
                    // oldest sample is compared with itself, so its cell is 0. Seconds older than
                    // the history stay null.
                    int index = samples.size() - second - 1;
                    if (index >= 0 && index < samples.size()) {
                        Long before = samples.get(Math.max(0, index - 1));
                        long diff = samples.get(index) - before;
                        dataRow.set(col, diff / 10_000_000L); // cpu % over sample
                    }
                }
                multiValue.addRow(TIME_FORMAT.format(Instant.ofEpochMilli(t)), null, dataRow);
            }
        } else if ("pie".equals(chartType) || "doughnut".equals(chartType)) {
            // One piece per thread
            int totalPercent = 0;
            multiValue.addName(MSG.getMsg("threadinfo.idleother"));
            for (ThreadSample threadSample : topThreads) {
                multiValue.addName(threadSample.getThreadName());
            }
            List<Object> dataRow = new ArrayList<>(topThreads.size());
            for (ThreadSample threadSample : topThreads) {
                ArrayList<Long> samples = new ArrayList<>(threadSample.getSamples());
                long before = samples.get(0);
                long diff = samples.get(samples.size() - 1) - before;
                // Total CPU over the window divided by 60 seconds: 12,000,000,000 ns gives 1200 /
                // 60 = 20%.
                Long current = diff / 10_000_000L / 60L;
                dataRow.add(current);
                totalPercent +=current;
            }
            // Inserted first to match the idle/other name added before the thread names. It is
            // clamped at 0 when the thread percentages add up to more than 100.
            dataRow.add(0, Math.max(0, 100 - totalPercent));
            multiValue.addRow(MSG.getMsg("thread.average", 60), null, dataRow);
        } else if ("bar".equals(chartType)) {
            // One bar per thread (average CPU over window)
            for (ThreadSample threadSample : topThreads) {
                multiValue.addName(threadSample.getThreadName());
            }
            List<Object> dataRow = new ArrayList<>(topThreads.size());
            for (ThreadSample threadSample : topThreads) {
                ArrayList<Long> samples = new ArrayList<>(threadSample.getSamples());
                Long first = samples.get(0);
                Long diff = samples.get(samples.size() - 1) - first;
                // The same 60-second average as the pie chart, with no idle slice.
                Long cpuPercent = diff / 10_000_000L / 60L;
                dataRow.add(cpuPercent);
            }
            multiValue.addRow(MSG.getMsg("thread.average", 60), null, dataRow);
        }

        return multiValue;
    }

    /**
     * Maintains a rolling 60-second window of CPU time snapshots for a single thread.
     */
    private static class ThreadSample
    {
        /**
         * Volatile because the timer writes it while pushValues on other threads reads it.
         */
        @Nonnull
                private volatile String threadName;

        @Nonnull
                private final ArrayDeque<@Nonnull Long> cpuSamples = new ArrayDeque<>(60);

        /**
         * Creates a sample for the given thread.
         *
         * @param threadName name of the thread
         */
        ThreadSample(@Nonnull String threadName) {
            this.threadName = threadName;
        }

        /**
         * Updates the thread name in case it changed between samples.
         *
         * @param threadName new thread name
         */
        void setThreadName(@Nonnull String threadName) {
            this.threadName = threadName;
        }

        /**
         * Records a CPU time snapshot for this thread.
         *
         * @param cpu current CPU time in nanoseconds, or -1 if the thread is no longer alive
         * @return {@code true} if the sample contains useful data, {@code false} if the thread is dead and the
         *         sample should be removed
         */
        boolean recordSample(long cpu) {
            synchronized (cpuSamples) {
                // Trimming happens before the append, so the deque holds at most 61 values, which
                // give 60 one-second differences.
                while (cpuSamples.size() > 60) {
                    cpuSamples.pollFirst();
                }
                // A thread that ended repeats its last CPU time, so it shows 0% per second. After
                // about 60 such ticks the oldest and newest values are equal and the sample is
                // dropped, so the thread leaves the charts about a minute after it dies.
                if (cpu < 0) {
                    // indicate dead thread
                    if (cpuSamples.isEmpty()) {
                        return false;
                    }
                    Long first = cpuSamples.getFirst();
                    Long last = cpuSamples.getLast();
                    if (Objects.equals(first, last)) {
                        return false;
                    }
                    cpu = cpuSamples.getLast();
                    cpuSamples.addLast(cpu);
                } else {
                    cpuSamples.addLast(cpu);
                }
                return true;
            }
        }

        /**
         * Returns a snapshot of the collected CPU samples.
         *
         * @return copy of the sample queue
         */
        @Nonnull
        Deque<@Nonnull Long> getSamples() {
            synchronized (cpuSamples) {
                return new ArrayDeque<>(cpuSamples);
            }
        }

        /**
         * Returns the CPU time consumed within the sample window in milliseconds.
         *
         * @return the time in milliseconds
         */
        long getWindowDuration() {
            synchronized (cpuSamples) {
                if (cpuSamples.size() < 2) {
                    return 0L;
                }
                // Converts nanoseconds to milliseconds. It is used only for ranking and for
                // filtering out idle threads.
                return (cpuSamples.getLast() - cpuSamples.getFirst()) / 1_000_000L;
            }
        }

        /**
         * Returns the current name of the thread.
         *
         * @return the thread name
         */
        @Nonnull
        String getThreadName() {
            return threadName;
        }
    }
}
