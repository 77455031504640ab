package com.inet.shared.diagnostics.widgets.sampler;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

/**
 * Samples all thread stacks and aggregates the time between two samples per method, per
 * normalized thread name and into a call tree. The time of a thread is its CPU time delta if
 * available, otherwise the sampling interval while the thread is runnable.
 */
class StackSampler {

  /**
   * Each run of digits becomes one "#", so "pool-3-thread-12" and "pool-7-thread-4" both count as
   * "pool-#-thread-#".
   */
  private static final Pattern DIGITS = Pattern.compile("\\d+");

  private final ThreadMXBean threadMxBean = ManagementFactory.getThreadMXBean();
  private final @Nonnull StackFilter stackFilter;

  // Previous-sample state per thread id, used to compute the CPU time delta between two samples.
  private final @Nonnull Map<@Nonnull Long, @Nonnull PreviousSample> threadStates = new HashMap<>();

  // nanoTime of the previous sample; the interval to it caps the time attributed to a thread.
  private long lastSampleTime;
  // Per-method time at the top application frame
  private final @Nonnull Map<String, Long> topMethodTicks = new HashMap<>();
  // Per-thread-name time (thread names normalized by masking numbers)
  private final @Nonnull Map<String, Long> threadTicks = new HashMap<>();
  // Root of the aggregated call tree
  private final @Nonnull CallNode callTreeRoot = new CallNode(""); // NOSONAR
  // Number of nodes below the root; bounds the in-memory call tree
  private int nodeCount;
  /**
   * Set once the node limit in addStack is hit and never reset by this class.
   */
  private boolean callTreeTruncated;
  /**
   * True once any sample carried a CPU time of 0 or more; never cleared.
   */
  private boolean hasCpuTime;
  /**
   * Sum over application stacks only; threads without application frames count in threadTicks but
   * not here.
   */
  private long totalTicks;
  private int sampleCount;

  record MethodTicks(@Nonnull String methodName, long ticks) {
  }

  /**
   * State of one thread at one sampling tick. The timestamp of this tick is passed to
   * {@link #recordSamples} so the whole tick shares a single instant regardless of how long the
   * thread dumps took to obtain.
   */
  record ThreadSample(long threadId, @Nonnull String threadName, @Nonnull Thread.State threadState,
                      @Nonnull List<StackTraceElement> stackTrace, long cpuTime) {
  }

  /**
   * State of a thread at the previous tick.
   *
   * @param cpuTime the cumulative CPU time at the previous sample or {@code -1} if unavailable
   * @param stackTrace the stack trace at the previous tick
   * @param running {@code true} if the thread was runnable at the previous tick
   */
  private record PreviousSample(long cpuTime, @Nonnull List<StackTraceElement> stackTrace, boolean running) {
  }

  /**
   * A node in the aggregated call tree.
   */
  static final class CallNode {
    /**
     * Method key from StackFilter.frameName, used as the child map key in the parent.
     */
    final @Nonnull String method;
    final @Nonnull Map<String, CallNode> children = new HashMap<>();
    long totalTicks; // inclusive: this node itself plus all children
    long selfTicks; // ticks where this node is the last one of the added path

    CallNode(@Nonnull String method) {
      this.method = method;
    }

    /**
     * Children sorted by total time, descending.
     */
    @Nonnull
    List<CallNode> sortedChildren() {
      List<CallNode> result = new ArrayList<>(children.values());
      // Ties are ordered by method name so the order is stable across calls.
      result.sort(Comparator.comparingLong((CallNode node) -> node.totalTicks).reversed()
          .thenComparing(node -> node.method));
      return result;
    }

    /**
     * Copy of this subtree without branches whose total is below the threshold.
     */
    @Nonnull
    CallNode prune(long minTotalTicks) {
      CallNode copy = new CallNode(method);
      copy.totalTicks = totalTicks;
      copy.selfTicks = selfTicks;
      for (CallNode child : children.values()) {
        // A child below the threshold is dropped with its whole subtree. The node itself is always
        // copied, so the root survives any threshold.
        if (child.totalTicks >= minTotalTicks) {
          copy.children.put(child.method, child.prune(minTotalTicks));
        }
      }
      return copy;
    }
  }

  /**
   * Snapshot of the top methods.
   *
   * @param methods the top methods, descending by time
   * @param totalTicks total time recorded in the tree
   */
  record SamplerSnapshot(@Nonnull List<MethodTicks> methods, long totalTicks) {
  }

  record ThreadTicks(@Nonnull String threadName, long ticks) {
  }

  /**
   * A call path (root-to-method frames) for one method position.
   *
   * @param frames call path from root to the method, inclusive
   * @param ticks self-ticks this path spent directly in the method
   */
  record CallPath(@Nonnull List<String> frames, long ticks) {
  }

  StackSampler(@Nonnull StackFilter stackFilter) {
    this.stackFilter = stackFilter;
  }

  /**
   * Samples all thread stacks once and records them as one tick.
   */
  synchronized void sampleThreads() {
    // The sampling thread is passed as excluded so its own dump work is not counted as application
    // time.
    long callerId = Thread.currentThread().threadId();
    // Locked monitors and synchronizers are not needed. At most 256 frames per thread are kept, so
    // very deep stacks lose their outermost callers.
    ThreadInfo[] dumped = Arrays.stream(threadMxBean.dumpAllThreads(false, false, 256))
        .filter(java.util.Objects::nonNull)
        .toArray(ThreadInfo[]::new);
    // Ids come from the filtered array so cpuTimes[i] lines up with dumped[i].
    long[] threadIds = new long[dumped.length];
    for (int i = 0; i < dumped.length; i++) {
      threadIds[i] = dumped[i].getThreadId();
    }
    long[] cpuTimes = threadCpuTimes(threadIds);
    List<ThreadSample> samples = new ArrayList<>(dumped.length);
    for (int i = 0; i < dumped.length; i++) {
      ThreadInfo threadInfo = dumped[i];
      samples.add(
          new ThreadSample(threadInfo.getThreadId(), threadInfo.getThreadName(), threadInfo.getThreadState(),
              Arrays.asList(threadInfo.getStackTrace()), cpuTimes[i]));
    }
    // The timestamp is taken after the dump and CPU queries, and all threads of this tick share
    // it.
    recordSamples(samples, callerId, System.nanoTime());
  }

  private long[] threadCpuTimes(long[] threadIds) {
    // -1 per thread tells recordSamples to fall back to the runnable-interval estimate.
    if (!threadMxBean.isThreadCpuTimeSupported() || !threadMxBean.isThreadCpuTimeEnabled()) {
      long[] empty = new long[threadIds.length];
      Arrays.fill(empty, -1);
      return empty;
    }
    // The bulk call queries all threads at once instead of one call per id.
    if (threadMxBean instanceof com.sun.management.ThreadMXBean sunThreadMxBean) {
      return sunThreadMxBean.getThreadCpuTime(threadIds);
    }
    long[] cpuTimes = new long[threadIds.length];
    for (int i = 0; i < threadIds.length; i++) {
      cpuTimes[i] = threadMxBean.getThreadCpuTime(threadIds[i]);
    }
    return cpuTimes;
  }

  /**
   * Records one sampling tick.
   *
   * @param samples per-thread samplings taken at this tick
   * @param excludedThreadId the sampler thread itself, it doesn't carry app time
   * @param sampledAt the instant of the tick; passed in so threads sampled across the dump loop
   *     still share one timestamp for the time-delta heuristic
   */
  synchronized void recordSamples(@Nonnull List<ThreadSample> samples, long excludedThreadId, long sampledAt) {
    boolean hasPrevious = sampleCount > 0;
    // The first tick has no interval. A backwards clock difference is clamped to 0, which gives no
    // time for that tick.
    long delta = hasPrevious ? Math.max(0, sampledAt - lastSampleTime) : 0;
    Map<Long, PreviousSample> currentSamples = new HashMap<>();
    for (ThreadSample sample : samples) {
      long threadId = sample.threadId();
      boolean running = sample.threadState() == Thread.State.RUNNABLE;
      PreviousSample previous = threadStates.get(threadId);
      // State is stored before the skips below, so the excluded thread and the first tick still
      // provide the baseline for the next delta.
      currentSamples.put(threadId, new PreviousSample(sample.cpuTime(), sample.stackTrace(), running));
      if (sample.cpuTime() >= 0) {
        hasCpuTime = true;
      }
      if (sample.threadId() == excludedThreadId || !hasPrevious) {
        continue; // the sampler's own thread is skipped; no delta on the very first tick
      }
      long ticks;
      List<StackTraceElement> stackTrace;
      if (sample.cpuTime() >= 0) {
        // A thread absent from the previous tick counts its whole cumulative CPU time. A previous
        // -1 gives 0. Example: 40 ms before, 55 ms now, 10 ms interval gives min(15, 10) = 10 ms.
        long cpuDelta = previous == null ? sample.cpuTime() : (previous.cpuTime() >= 0 ? sample.cpuTime() - previous.cpuTime() : 0);
        ticks = Math.min(cpuDelta, delta);
        // a thread that stopped running since the last tick is attributed to its previous stack
        stackTrace = (!running && previous != null && previous.running()) ? previous.stackTrace() : sample.stackTrace();
      } else {
        // Without CPU time a runnable thread gets the full interval and any other state gets
        // nothing.
        ticks = running ? delta : 0;
        stackTrace = sample.stackTrace();
      }
      // Idle threads and negative CPU deltas add nothing.
      if (ticks <= 0) {
        continue;
      }
      // Thread time is recorded before the application-frame check, so thread totals also include
      // threads without application code.
      addTicks(threadTicks, maskDigits(sample.threadName()), ticks);
      int topFrame = stackFilter.indexOfFirstMatch(stackTrace);
      if (topFrame < 0) { // no application code on this stack
        continue;
      }
      addTicks(topMethodTicks, StackFilter.frameName(stackTrace.get(topFrame)), ticks);
      totalTicks += ticks;
      addStack(stackTrace, topFrame, ticks);
    }
    // replace the state with the current tick, so terminated threads are dropped
    threadStates.clear();
    threadStates.putAll(currentSamples);
    // Updated only after all samples, so every thread of this tick used the same interval.
    lastSampleTime = sampledAt;
    sampleCount++;
  }

  /**
   * Returns up to the given number of methods with time, descending by ticks.
   */
  synchronized @Nonnull SamplerSnapshot topMethods(int max) {
    List<MethodTicks> methods = topMethodTicks.entrySet().stream()
        .map(entry -> new MethodTicks(entry.getKey(), entry.getValue()))
        .sorted(Comparator.comparingLong(MethodTicks::ticks).reversed()
            .thenComparing(MethodTicks::methodName))
        .limit(Math.max(0, max))
        .toList();
    return new SamplerSnapshot(methods, totalTicks);
  }

  /**
   * Collects the hottest call paths (root-to-method) for the given method keys, i.e. where a
   * method is actually called from.
   */
  synchronized @Nonnull Map<String, List<CallPath>> collectPaths(@Nonnull Collection<String> methodKeys, int maxPathsPerKey) {
    Set<String> keys = new HashSet<>(methodKeys);
    Map<String, List<CallPath>> result = new HashMap<>();
    collectPathsUnder(callTreeRoot, new ArrayList<>(), keys, result);
    for (List<CallPath> paths : result.values()) {
      paths.sort(Comparator.comparingLong(CallPath::ticks).reversed());
      if (paths.size() > maxPathsPerKey) {
        // Math.max keeps subList valid when maxPathsPerKey is negative; then every path is
        // cleared.
        paths.subList(Math.max(0, maxPathsPerKey), paths.size()).clear();
      }
    }
    return result;
  }

  /**
   * Returns a pruned copy of the call tree. Pruned branches are missing, so the summed time below a
   * node can be lower than its own.
   */
  synchronized @Nonnull CallNode pruneTree(long minTotalTicks) {
    return callTreeRoot.prune(minTotalTicks);
  }

  /**
   * Whether the call tree hit its node limit.
   */
  synchronized boolean isCallTreeTruncated() {
    return callTreeTruncated;
  }

  /**
   * Time per normalized thread name, descending by time.
   */
  synchronized @Nonnull List<ThreadTicks> threadTimes() {
    return threadTicks.entrySet().stream()
        .map(entry -> new ThreadTicks(entry.getKey(), entry.getValue()))
        .sorted(Comparator.comparingLong(ThreadTicks::ticks).reversed()
            .thenComparing(ThreadTicks::threadName))
        .toList();
  }

  synchronized boolean hasCpuTimeSupport() {
    return hasCpuTime;
  }

  synchronized int getSampleCount() {
    return sampleCount;
  }

  /**
   * Adds the ticks to the map entry of the given key.
   */
  private static void addTicks(@Nonnull Map<String, Long> map, @Nonnull String key,
                               long ticks) {
    // Sums with the existing value; a missing key starts at the given ticks.
    map.merge(key, ticks, (a, b) -> a + b);
  }

  /**
   * Replaces all numbers so different instances of the same thread pattern (e.g. pool workers)
   * aggregate into one entry.
   */
  static @Nonnull String maskDigits(@Nonnull String threadName) {
    return DIGITS.matcher(threadName).replaceAll("#");
  }

  /**
   * Adds an application-code stack to the call tree: only the top frame and frames accepted by the
   * filter become nodes.
   */
  private void addStack(@Nonnull List<StackTraceElement> stackTrace, int topFrame, long ticks) {
    CallNode node = callTreeRoot;
    // The root accumulates every added stack, so its total equals totalTicks.
    node.totalTicks += ticks;
    // Stack traces list the innermost frame first, so walking from the end builds the tree from
    // the outermost caller down to topFrame.
    for (int i = stackTrace.size() - 1; i >= topFrame; i--) {
      StackTraceElement frame = stackTrace.get(i);
      boolean isTopFrame = i == topFrame;
      // Frames rejected by the filter are skipped, so a caller links directly to the next relevant
      // frame. The top frame is always kept.
      if (!isTopFrame && !stackFilter.matchesClass(frame.getClassName())) {
        continue;
      }
      String methodKey = StackFilter.frameName(frame);
      CallNode child = node.children.get(methodKey);
      if (child == null) {
        // At the limit no new nodes are created. The remaining ticks become self time of the
        // deepest existing node, and existing nodes keep accumulating.
        if (nodeCount >= 50000) { // node limit of the call tree
          callTreeTruncated = true;
          break;
        }
        child = new CallNode(methodKey);
        node.children.put(methodKey, child);
        nodeCount++;
      }
      child.totalTicks += ticks;
      node = child;
    }
    node.selfTicks += ticks;
  }

  private void collectPathsUnder(@Nonnull CallNode node, @Nonnull List<String> framesAbove,
                                 @Nonnull Set<String> keys, @Nonnull Map<String, List<CallPath>> result) {
    for (CallNode child : node.children.values()) {
      // framesAbove is shared and mutated; each add has a matching remove below, so it always
      // holds the path to the current child.
      framesAbove.add(child.method);
      // Only nodes with self time produce a path. The same method reached through different
      // callers yields separate paths.
      if (child.selfTicks > 0 && keys.contains(child.method)) {
        result.computeIfAbsent(child.method, key -> new ArrayList<>())
            .add(new CallPath(List.copyOf(framesAbove), child.selfTicks));
      }
      collectPathsUnder(child, framesAbove, keys, result);
      framesAbove.remove(framesAbove.size() - 1);
    }
  }
}
