/*
 * Carries the CPU sampler widget's state to the client: whether sampling runs, why it stopped, the
 * class filter, timing, the sample count, the total CPU time and a list of hot-spot entries. Every
 * field is set once in the constructor and has no getter or setter here. The values therefore
 * reach the client only through the @JsonData fields.
 */
package com.inet.shared.diagnostics.widgets.sampler.model;

import com.inet.annotations.JsonData;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Data payload of the CPU sampler widget
 */
@JsonData
public class CpuSamplerDetails extends DiagnosticWidgetDetails {

  /**
   * One row of the hot-spot list: a method with the CPU time attributed to it and its share.
   */
  @JsonData
  public static class HotSpotEntry {

    private String method;

    private double cpuTime;

    private double share;

    public HotSpotEntry(@Nonnull String method, double cpuTime, double share) {
      this.method = method;
      this.cpuTime = cpuTime;
      this.share = share;
    }
  }

  private boolean running;

  /**
   * Nullable, unlike filter; the constructor accepts null for it.
   */
  private String stopReason;

  private String filter;

  private long startTime;

  private long duration;

  private int sampleCount;

  private double totalCpuTime;

  /**
   * The constructor stores the caller's list itself rather than a copy, so later changes to that
   * list also change this payload.
   */
  private List<HotSpotEntry> entries;

  public CpuSamplerDetails( @Nonnull String widgetKey,
                            boolean running,
                            @Nullable String stopReason,
                            @Nonnull String filter,
                            long startTime,
                            long duration,
                            int sampleCount,
                            double totalCpuTime,
                            @Nonnull List<HotSpotEntry> entries ) {
    super( widgetKey );
    this.running = running;
    this.stopReason = stopReason;
    this.filter = filter;
    this.startTime = startTime;
    this.duration = duration;
    this.sampleCount = sampleCount;
    this.totalCpuTime = totalCpuTime;
    this.entries = entries;
  }
}
