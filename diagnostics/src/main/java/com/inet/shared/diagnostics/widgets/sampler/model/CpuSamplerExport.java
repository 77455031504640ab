/*
 * Describes the full export of one CPU sampling run as a tree of JSON data objects. It holds the
 * run's settings and outcome, the runtime environment, process load with garbage-collector
 * counters, the profiled total, hot spots with their call paths, CPU time per thread group and a
 * forward call tree. The top-level object takes formatVersion and description from the constants,
 * so every export carries its format version and an explanation of how the numbers were sampled.
 * Each nested class is filled only through its constructor, which stores the given lists as they
 * are and does not copy them, so callers must finish building those lists before passing them in.
 */
package com.inet.shared.diagnostics.widgets.sampler.model;

import com.inet.annotations.JsonData;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Complete result of a CPU sampling run.
 */
@JsonData
public class CpuSamplerExport {

  /** Version of the export format. */
  public static final int FORMAT_VERSION = 1;

  /** Self contained description of the export. */
  public static final String DESCRIPTION =
                                         "CPU sampling of an Examplesoft server JVM, similar to the VisualVM sampler. Every"
                                             + " sample takes the stack traces of all platform threads and attributes"
                                             + " the CPU time a thread used since the previous sample to the first "
                                             + "frame"
                                             + " from the top of the stack whose class matches run.classFilter (self "
                                             + "time)."
                                             + " Threads that wait or block in native I/O use no CPU and do not "
                                             + "appear."
                                             + " hotSpots: methods sorted by self CPU time; callPaths: the paths from"
                                             + " the thread root to the hot spot (like 'find forward calls' in "
                                             + "VisualVM),"
                                             + " frames contain only classes that match the filter."
                                             + " callTree: the forward call tree with total (inclusive) and self CPU"
                                             + " time, small subtrees are omitted."
                                             + " threadGroups: CPU time per thread name with numbers replaced by '#',"
                                             + " independent of the filter."
                                             + " load: process CPU time, heap and garbage collection during the run,"
                                             + " to compare with the profiled CPU time.";

  /**
   * Settings and outcome of the sampling run. Start and end times are held as ready-made strings,
   * while duration and sampleInterval are plain numbers. classFilter is the filter that
   * DESCRIPTION calls run.classFilter; it decides which frame receives the self time of a sample.
   */
  @JsonData
  public static class Run {

    private String startTime;

    private String endTime;

    private long duration;

    private boolean running;

    /**
     * Nullable; the constructor allows a run without a stop reason.
     */
    private String stopReason;

    private long sampleInterval;

    private int sampleCount;

    private String classFilter;

    /**
     * Tells readers of the export whether thread CPU time was measured during the run.
     */
    private boolean threadCpuTimeMeasured;

    public Run( @Nonnull String startTime,
                @Nonnull String endTime,
                long duration,
                boolean running,
                @Nullable String stopReason,
                long sampleInterval,
                int sampleCount,
                @Nonnull String classFilter,
                boolean threadCpuTimeMeasured ) {
      this.startTime = startTime;
      this.endTime = endTime;
      this.duration = duration;
      this.running = running;
      this.stopReason = stopReason;
      this.sampleInterval = sampleInterval;
      this.sampleCount = sampleCount;
      this.classFilter = classFilter;
      this.threadCpuTimeMeasured = threadCpuTimeMeasured;
    }
  }

  /**
   * Runtime facts needed to interpret the numbers. The constructor parameter javaVersion is stored
   * in the field named java, so the field name differs from the parameter name.
   */
  @JsonData
  public static class Environment {

    private String product;

    private String version;

    private String java;

    private String os;

    private int availableProcessors;

    private long maxHeapBytes;

    public Environment( @Nonnull String product,
                        @Nonnull String version,
                        @Nonnull String javaVersion,
                        @Nonnull String os,
                        int availableProcessors,
                        long maxHeapBytes ) {
      this.product = product;
      this.version = version;
      this.java = javaVersion;
      this.os = os;
      this.availableProcessors = availableProcessors;
      this.maxHeapBytes = maxHeapBytes;
    }
  }

  /**
   * Process-wide load during the run, which DESCRIPTION says is meant for comparison with the
   * profiled CPU time. It covers the whole process, not only the frames that match the class
   * filter.
   */
  @JsonData
  public static class Load {

    private double processCpuTime;

    private double processCpuLoadPercent;

    /** Used heap at the start of the run */
    private long heapUsedStartBytes;

    /** Used heap at the end of the run */
    private long heapUsedEndBytes;

    /**
     * One entry per garbage collector, each with its collection count and accumulated collection
     * time.
     */
    private List<GarbageCollector> garbageCollectors;

    public Load( double processCpuTime,
                 double processCpuLoadPercent,
                 long heapUsedStartBytes,
                 long heapUsedEndBytes,
                 @Nonnull List<GarbageCollector> garbageCollectors ) {
      this.processCpuTime = processCpuTime;
      this.processCpuLoadPercent = processCpuLoadPercent;
      this.heapUsedStartBytes = heapUsedStartBytes;
      this.heapUsedEndBytes = heapUsedEndBytes;
      this.garbageCollectors = garbageCollectors;
    }
  }

  @JsonData
  public static class GarbageCollector {

    private String name;

    private long collections;

    private long collectionTime;

    public GarbageCollector( @Nonnull String name, long collections, long collectionTime ) {
      this.name = name;
      this.collections = collections;
      this.collectionTime = collectionTime;
    }
  }

  /**
   * A method ranked by self CPU time, meaning time attributed while it was the first frame from
   * the top of the stack that matched the class filter. Its callPaths split that time by the route
   * taken from the thread root.
   */
  @JsonData
  public static class HotSpot {

    private String method;

    private double selfCpuTime;

    private double sharePercent;

    private List<CallPath> callPaths;

    public HotSpot( @Nonnull String method,
                    double selfCpuTime,
                    double sharePercent,
                    @Nonnull List<CallPath> callPaths ) {
      this.method = method;
      this.selfCpuTime = selfCpuTime;
      this.sharePercent = sharePercent;
      this.callPaths = callPaths;
    }
  }

  /**
   * One route from the thread root to a hot spot. Per DESCRIPTION, frames lists only classes that
   * match the filter, so unmatched frames in between do not appear.
   */
  @JsonData
  public static class CallPath {

    private double cpuTime;

    private double sharePercent;

    private List<String> frames;

    public CallPath( double cpuTime, double sharePercent, @Nonnull List<String> frames ) {
      this.cpuTime = cpuTime;
      this.sharePercent = sharePercent;
      this.frames = frames;
    }
  }

  /**
   * CPU time summed per thread name with numbers replaced by '#', so threads named pool-1 and
   * pool-2 both count under pool-#. Per DESCRIPTION, this grouping does not depend on the class
   * filter.
   */
  @JsonData
  public static class ThreadGroupEntry {

    private String name;

    private double cpuTime;

    public ThreadGroupEntry( @Nonnull String name, double cpuTime ) {
      this.name = name;
      this.cpuTime = cpuTime;
    }
  }

  /**
   * Node of the forward call tree. totalCpuTime includes the whole subtree, while selfCpuTime
   * counts only samples where this method was the attributed frame. For example, a node with total
   * 10 and self 4 spent 6 in its callees.
   */
  @JsonData
  public static class CallTreeNode {

    private String method;

    private double totalCpuTime;

    private double selfCpuTime;

    private List<CallTreeNode> children;

    public CallTreeNode( @Nonnull String method,
                         double totalCpuTime,
                         double selfCpuTime,
                         @Nonnull List<CallTreeNode> children ) {
      this.method = method;
      this.totalCpuTime = totalCpuTime;
      this.selfCpuTime = selfCpuTime;
      this.children = children;
    }
  }

  /**
   * Initialised from the constant and never set by the constructor, so every instance reports the
   * current FORMAT_VERSION.
   */
  private int formatVersion = FORMAT_VERSION;

  private String description = DESCRIPTION;

  private Run run;

  private Environment environment;

  private Load load;

  /**
   * CPU time attributed to filtered frames over the whole run. Comparing it with
   * load.processCpuTime shows how much of the process CPU the sampling captured.
   */
  private double totalProfiledCpuTime;

  /**
   * Set when small subtrees were left out of callTree. In that case a node's total can exceed its
   * self time plus the totals of its listed children.
   */
  private boolean callTreeTruncated;

  /**
   * Per DESCRIPTION this list is sorted by self CPU time; this class keeps whatever order it is
   * given.
   */
  private List<HotSpot> hotSpots;

  private List<ThreadGroupEntry> threadGroups;

  private List<CallTreeNode> callTree;

  public CpuSamplerExport( @Nonnull Run run,
                           @Nonnull Environment environment,
                           @Nonnull Load load,
                           double totalProfiledCpuTime,
                           boolean callTreeTruncated,
                           @Nonnull List<HotSpot> hotSpots,
                           @Nonnull List<ThreadGroupEntry> threadGroups,
                           @Nonnull List<CallTreeNode> callTree ) {
    this.run = run;
    this.environment = environment;
    this.load = load;
    this.totalProfiledCpuTime = totalProfiledCpuTime;
    this.callTreeTruncated = callTreeTruncated;
    this.hotSpots = hotSpots;
    this.threadGroups = threadGroups;
    this.callTree = callTree;
  }

}
