package com.inet.shared.diagnostics.widgets.sampler;

import com.inet.annotations.InternalApi;
import com.inet.lib.json.Json;
import com.inet.plugin.ApplicationDescription;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.DiagnosticsWidgetProvider;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidget;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;
import com.inet.shared.diagnostics.widgets.sampler.model.CpuSamplerDetails;
import com.inet.shared.diagnostics.widgets.sampler.model.CpuSamplerExport;
import com.inet.thread.timer.DefaultTimer;
import com.inet.thread.timer.DefaultTimerTask;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Sampling CPU profiler that shows which functions consume the most CPU time.
 */
@InternalApi
public class CpuSamplerWidget implements DiagnosticsWidgetProvider {

  /** Unique key used to identify this widget. */
  public static final String KEY = "cpusampler";

  /** Format used for all point in time timestamps, readable on all locales. */
  private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ISO_OFFSET_DATE_TIME;

  /**
   * Null until the first start. It is kept after a stop so results can still be shown and
   * exported.
   */
  private StackSampler profiler;

  /**
   * Default prefixes. startSampling restores the same string when it gets null.
   */
  @Nonnull
  private String filter = "com.inet.; com.mysql.; org.mariadb.; org.eclipse.jetty.";

  /**
   * Non-null exactly while a sampling runs. Every "is running" check in this class tests this
   * field.
   */
  private DefaultTimerTask timerTask;

  private String stopReason;

  private long startTime;

  long stopTime;

  /**
   * Start and end snapshots bound the load measurement. The end snapshot stays null while running.
   */
  private CpuSnapshot startSnapshot;

  private CpuSnapshot endSnapshot;

  /**
   * Volatile because the timer thread reads it without the lock while request threads write it.
   */
  private volatile long lastActivityTime;

  /**
   * {@inheritDoc}
   */
  @Override
  public DiagnosticWidget getWidgetBean() {
    return new DiagnosticWidget(KEY);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized CpuSamplerDetails getWidgetDetails() {
    // Every details poll counts as activity and keeps a running sampling alive past the two-minute
    // idle limit.
    lastActivityTime = System.currentTimeMillis();
    boolean sampling = timerTask != null;
    List<CpuSamplerDetails.HotSpotEntry> topMethods = new ArrayList<>();
    int sampleCount = 0;
    double profileTimeMs = 0;
    if (profiler != null) {
      // The UI gets the 100 hottest methods, the export gets 200.
      StackSampler.SamplerSnapshot snapshot = profiler.topMethods(100);
      for (StackSampler.MethodTicks methodTicks : snapshot.methods()) {
        topMethods.add(new CpuSamplerDetails.HotSpotEntry(methodTicks.methodName(), toMillis(methodTicks.ticks()),
                                        toPercent(methodTicks.ticks(), snapshot.totalTicks())));
      }
      sampleCount = profiler.getSampleCount();
      profileTimeMs = toMillis(snapshot.totalTicks());
    }
    return new CpuSamplerDetails(KEY, sampling, stopReason, filter, startTime, getDuration(), sampleCount,
                                 profileTimeMs, topMethods);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DiagnosticWidgetDetails getWidgetShortDetails() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<ServiceMethod> getServiceMethods() {
    List<ServiceMethod> methods = new ArrayList<>();
    methods.add(new StartCpuSamplerMethod(this));
    methods.add(new StopCpuSamplerMethod(this));
    methods.add(new CpuSamplerExportMethod(this));
    return methods;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public URL[] getWidgetJSPath() {
    return new URL[]{getClass().getResource("resources/cpusampler.js")};
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public URL[] getWidgetCSSPath() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public URL getTemplateUrl() {
    return getClass().getResource("resources/cpusampler.html");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public URL getShortTemplateUrl() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getSortPriority() {
    return 59;
  }

  /**
   * Starts CPU sampling. A running sampling is aborted first.
   *
   * @param stackTracePackage comma, semicolon or space separated class prefixes a stack trace
   *          has to contain, null for the default prefixes
   * @see StackFilter#parse(String)
   */
  synchronized void startSampling(@Nullable String stackTracePackage) {
    // Stops a previous run first so its task is cancelled before the profiler is replaced. Its
    // stop reason and end snapshot are reset a few lines below.
    stopSampling("user");
    // Null restores the default prefixes and other input is trimmed. Input that parses to no
    // prefixes gives a filter that matches every class.
    filter = stackTracePackage == null ? "com.inet.; com.mysql.; org.mariadb.; org.eclipse.jetty." : stackTracePackage.trim();
    // The task captures this local profiler, not the field, so a tick from a replaced task only
    // touches its own profiler.
    StackSampler newProfiler = new StackSampler(StackFilter.parse(filter));
    profiler = newProfiler;
    startTime = System.currentTimeMillis();
    this.lastActivityTime = startTime;
    stopTime = 0;
    stopReason = null;
    startSnapshot = CpuSnapshot.capture();
    endSnapshot = null;
    DefaultTimerTask timerTask = new DefaultTimerTask() {

      @Override
      public void runImpl() throws Throwable {
        // More than 120000 ms without activity ends the run with reason "pageClosed". stopIfTask
        // lets the task stop only its own run.
        if (System.currentTimeMillis() - lastActivityTime > (2 * 60 * 1000)) {
          stopIfTask(this);
        } else {
          newProfiler.sampleThreads();
        }
      }
    };
    this.timerTask = timerTask;
    // The first sample runs at once, then one every 250 ms. The export reports the same 250 ms
    // interval.
    DefaultTimer.getInstance().schedule(timerTask, 0, 250L);
  }

  /**
   * Updates the last activity time and stops the running sampling on user request.
   */
  synchronized void stopByUser() {
    // Records activity, then stops any running sampling with reason "user".
    this.lastActivityTime = System.currentTimeMillis();
    stopSampling("user");
  }

  /**
   * Stops the running sampling. Does nothing if no sampling is running.
   *
   * @param reason short identifier of why the sampling was stopped
   */
  private synchronized void stopSampling(@Nonnull String reason) {
    // A second call does nothing, so the first stop time, reason and end snapshot are kept.
    if (timerTask != null) {
      timerTask.cancel();
      timerTask = null;
      stopTime = System.currentTimeMillis();
      stopReason = reason;
      endSnapshot = CpuSnapshot.capture();
    }
  }

  /**
   * Stops this sampling, but only if the given task is still the active sampling.
   *
   * @param task the sampling task that requests the stop
   */
  private synchronized void stopIfTask(@Nonnull DefaultTimerTask task) {
    // The identity check keeps a stale tick from stopping a newer run started in between.
    if (timerTask == task) {
      stopSampling("pageClosed");
    }
  }

  /**
   * @return true if a sampling profile for an export is available
   */
  synchronized boolean hasProfile() {
    // More than one sample is needed before an export counts as available.
    return profiler != null && profiler.getSampleCount() > 1;
  }

  /**
   * @return the time of the sampling start in millis
   */
  synchronized long getStartTime() {
    return startTime;
  }

  /**
   * Runtime of the sampling in milliseconds.
   *
   * @return the runtime in milliseconds
   */
  private long getDuration() {
    // Reads timerTask and stopTime and is only called from synchronized methods. While running it
    // measures up to now, and after a stop it is frozen at stopTime.
    if (profiler == null) {
      return 0;
    }
    long endTime = timerTask != null ? System.currentTimeMillis() : stopTime;
    return endTime - startTime;
  }

  /**
   * Serializes the gathered profiling data together with its metadata as json.
   *
   * @return the json representation of the report
   */
  @Nonnull
  String exportJson() {
    // buildExport holds the lock. Serializing to JSON happens after the lock is released.
    return new Json().toJson(buildExport());
  }

  /**
   * Assembles the profiling report with all meta data for a json export.
   *
   * @return the report object
   */
  @Nonnull
  synchronized CpuSamplerExport buildExport() {
    boolean running = timerTask != null;
    long now = System.currentTimeMillis();
    // Before any start, startTime is 0, so both ends of the run fall back to now.
    long endTime = !running && startTime != 0 ? stopTime : now;
    // CPU time support is reported as true when no profiler exists.
    CpuSamplerExport.Run run = new CpuSamplerExport.Run(formatTimestamp(startTime > 0 ? startTime : now),
                                                        formatTimestamp(endTime), getDuration(), running, stopReason,
                                                        250L,
                                                        profiler == null ? 0 : profiler.getSampleCount(), filter,
                                                        profiler == null || profiler.hasCpuTimeSupport());
    Runtime runtime = Runtime.getRuntime();
    CpuSamplerExport.Environment environment = new CpuSamplerExport.Environment(
                                                                                ApplicationDescription.get()
                                                                                                      .getApplicationName(),
                                                                                "26.10.213",
                                                                                System.getProperty("java.version", "")
                                                                                    + " "
                                                                                    + System.getProperty("java.vendor",
                                                                                                         ""),
                                                                                System.getProperty("os.name", "") + " "
                                                                                    + System.getProperty("os.version",
                                                                                                         "")
                                                                                    + " (" + System.getProperty(
                                                                                                                "os.arch",
                                                                                                                "")
                                                                                    + ")",
                                                                                runtime.availableProcessors(),
                                                                                runtime.maxMemory());
    // Before any start there is no start snapshot, so a fresh capture is used. While running, the
    // end is captured now.
    CpuSnapshot from = startSnapshot != null ? startSnapshot : CpuSnapshot.capture();
    CpuSnapshot to = !running && endSnapshot != null ? endSnapshot : CpuSnapshot.capture();
    // getDuration is 0 before any start, which leaves the CPU load at -1.
    CpuSamplerExport.Load load = from.loadSince(to, getDuration(), runtime.availableProcessors());
    if (profiler == null) {
      return new CpuSamplerExport(run, environment, load, 0, false, List.of(), List.of(), List.of());
    }

    // Call paths are collected only for these 200 hottest methods, at most 10 per method.
    StackSampler.SamplerSnapshot snapshot = profiler.topMethods(200);
    List<String> hotMethods = snapshot.methods().stream().map(StackSampler.MethodTicks::methodName).toList();
    Map<String, List<StackSampler.CallPath>> pathsByMethod = profiler.collectPaths(hotMethods, 10);
    List<CpuSamplerExport.HotSpot> hotSpots = new ArrayList<>();
    for (StackSampler.MethodTicks methodTicks : snapshot.methods()) {
      List<CpuSamplerExport.CallPath> paths = new ArrayList<>();
      for (StackSampler.CallPath path :
            pathsByMethod.getOrDefault(methodTicks.methodName(), List.of())) {
        // The path percent is relative to its method's ticks, not to the total: 30 of 120 method
        // ticks gives 25.0.
        paths.add(new CpuSamplerExport.CallPath(toMillis(path.ticks()),
                                                toPercent(path.ticks(), methodTicks.ticks()), path.frames()));
      }
      hotSpots.add(new CpuSamplerExport.HotSpot(methodTicks.methodName(), toMillis(methodTicks.ticks()),
                                                toPercent(methodTicks.ticks(), snapshot.totalTicks()), paths));
    }
    List<CpuSamplerExport.ThreadGroupEntry> threadTimes = new ArrayList<>();
    for (StackSampler.ThreadTicks threadTick : profiler.threadTimes()) {
      threadTimes.add(new CpuSamplerExport.ThreadGroupEntry(threadTick.threadName(), toMillis(threadTick.ticks())));
    }
    // Tree nodes below 0.1% of all ticks are pruned, with a threshold of at least 1 tick. Example:
    // 50000 total ticks gives 50, and fewer than 2000 gives 1.
    long threshold = Math.max(1, (long)(snapshot.totalTicks() * (1.0 / 1000)));
    // The pruned root itself is not exported. Its children become the export roots.
    List<CpuSamplerExport.CallTreeNode> roots = profiler.pruneTree(threshold).sortedChildren().stream()
                                                        .map(CpuSamplerWidget::buildCallTree).toList();
    return new CpuSamplerExport(run, environment, load, toMillis(snapshot.totalTicks()),
                                profiler.isCallTreeTruncated(), hotSpots, threadTimes, roots);
  }

  /**
   * Converts a sampler call tree node into its serializable export representation.
   *
   * @param node the sampler node
   * @return the exported node including all children
   */
  @Nonnull
  private static CpuSamplerExport.CallTreeNode buildCallTree(@Nonnull StackSampler.CallNode node) {
    // Recursion depth equals the depth of the pruned tree.
    List<CpuSamplerExport.CallTreeNode> children = node.sortedChildren().stream()
                                                       .map(CpuSamplerWidget::buildCallTree).toList();
    return new CpuSamplerExport.CallTreeNode(node.method, toMillis(node.totalTicks), toMillis(node.selfTicks), children);
  }

  /**
   * Formats a point in time for the report, always using the ISO format with time zone offset.
   *
   * @param millis the point in time in milliseconds
   * @return the ISO formatted point in time
   */
  @Nonnull
  private static String formatTimestamp(long millis) {
    // Uses the offset of the system default zone at that instant, so the report shows local time
    // together with its offset.
    return TIMESTAMP_FORMAT.format(OffsetDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()));
  }

  /**
   * Converts nanoseconds into milliseconds rounded to one decimal place.
   *
   * @param nanos the time in nanoseconds
   * @return the time in milliseconds
   */
  static double toMillis(long nanos) {
    // Example: 1_234_567 ns gives 1.2 ms, and 1_250_000 ns gives 12.5, which rounds up to 1.3 ms.
    return Math.round(nanos / 1_000_000.0 * 10) / 10.0;
  }

  /**
   * Calculates a percentage rounded to one decimal place.
   *
   * @param ticks the part of the whole
   * @param totalTicks the whole, 0 results in 0
   * @return the percentage
   */
  static double toPercent(long ticks, long totalTicks) {
    // Prevents division by zero. Negative totals also give 0.
    if (totalTicks <= 0) {
      return 0;
    }
    // Example: 1 of 3 ticks gives 333.33, rounded to 333, so 33.3.
    return Math.round(ticks * 1000.0 / totalTicks) / 10.0;
  }

  /**
   * Point in time measurement of process CPU time, heap usage and garbage collection counters.
   *
   * @param cpuTime cumulated process CPU time in nanoseconds, -1 if unsupported
   * @param heapUsed currently used heap in bytes
   * @param gcCounts collection count per garbage collector
   * @param gcTimes collection time per garbage collector in milliseconds
   */
  private record CpuSnapshot(long cpuTime, long heapUsed, @Nonnull Map<String, Long> gcCounts,
                             @Nonnull Map<String, Long> gcTimes) {

    /**
     * Captures a snapshot of the current CPU, heap and garbage collection counters.
     *
     * @return the snapshot
     */
    @Nonnull
    static CpuSnapshot capture() {
      // -1 marks missing process CPU time, and loadSince then reports -1 for CPU time and load.
      long cpuTime = -1;
      if (ManagementFactory.getOperatingSystemMXBean() instanceof OperatingSystemMXBean operatingSystemMXBean) {
        cpuTime = operatingSystemMXBean.getProcessCpuTime();
      }
      Map<String, Long> gcCounts = new HashMap<>();
      Map<String, Long> gcTimes = new HashMap<>();
      // Keyed by collector name so loadSince can match start and end values.
      for (GarbageCollectorMXBean gcMBean : ManagementFactory.getGarbageCollectorMXBeans()) {
        gcCounts.put(gcMBean.getName(), gcMBean.getCollectionCount());
        gcTimes.put(gcMBean.getName(), gcMBean.getCollectionTime());
      }
      long heapUsed = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed();
      return new CpuSnapshot(cpuTime, heapUsed, gcCounts, gcTimes);
    }

    /**
     * Calculates the load since this snapshot until the given end snapshot.
     *
     * @param end the end snapshot
     * @param durationMillis the sampling runtime in milliseconds used to calculate the average cpu load
     * @param processorCount number of available cores used to calculate the average cpu load
     * @return the load measurement
     */
    @Nonnull
    CpuSamplerExport.Load loadSince(@Nonnull CpuSnapshot end, long durationMillis, int processorCount) {
      double cpuTimeMs = -1;
      double cpuLoadPercent = -1;
      // If either snapshot lacks CPU time, both CPU values stay -1.
      if (cpuTime >= 0 && end.cpuTime >= 0) {
        long cpuTimeDiff = end.cpuTime - cpuTime;
        cpuTimeMs = toMillis(cpuTimeDiff);
        if (durationMillis > 0 && processorCount > 0) {
          // Load is CPU time divided by wall time times cores. Example: 2 s of CPU in 1 s on 4
          // cores gives 2e9 / 4e9 = 50.0.
          cpuLoadPercent = toPercent(cpuTimeDiff, durationMillis * 1_000_000L * processorCount);
        }
      }
      List<CpuSamplerExport.GarbageCollector> gcEntries = new ArrayList<>();
      // Iterates the end collectors. A collector missing at start counts from 0, and negative
      // differences are clamped to 0.
      for (Map.Entry<String, Long> gcCountEntry : end.gcCounts.entrySet()) {
        String gcName = gcCountEntry.getKey();
        long collectionCount = gcCountEntry.getValue() - gcCounts.getOrDefault(gcName, 0L);
        long collectionTimeMs = end.gcTimes.getOrDefault(gcName, 0L) - gcTimes.getOrDefault(gcName, 0L);
        gcEntries.add(new CpuSamplerExport.GarbageCollector(gcName, Math.max(0, collectionCount),
                                                            Math.max(0, collectionTimeMs)));
      }
      // Heap is reported as two absolute values, start and end, not as a difference.
      return new CpuSamplerExport.Load(cpuTimeMs, cpuLoadPercent, heapUsed, end.heapUsed, gcEntries);
    }
  }
}
