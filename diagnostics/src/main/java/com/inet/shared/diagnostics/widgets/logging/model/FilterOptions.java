/*
 * Holds the filter choices offered for log data: lists of sources, levels, source-level pairs,
 * threads and time range names. It also holds the TimeRange enum, which tests whether a date falls
 * within a range. SourceLevelCombi pairs a level with a source and sorts by source first. The list
 * fields start empty except filterDate, which refers to a static list of five TimeRange names, so
 * every instance shares that one list object.
 */
package com.inet.shared.diagnostics.widgets.logging.model;

import com.inet.annotations.JsonData;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@JsonData
public class FilterOptions {

  @JsonData
  public static class SourceLevelCombi implements Comparable<SourceLevelCombi> {

    /**
     * Both fields are non-null because the constructor enforces it, and equals and compareTo rely
     * on that.
     */
    private String level, source;

    public SourceLevelCombi(String level, String source) {
      if (level == null || source == null) {
        throw new NullPointerException();
      }
      this.level = level;
      this.source = source;
    }

    @Override
    public int compareTo(SourceLevelCombi comp) {
      // Orders by source, then by level within the same source; for example (ERROR, app) sorts
      // before (WARN, app), and both sort before (DEBUG, db).
      if (comp.source.equals(this.source)) {
        return this.level.compareTo(comp.level);
      }
      return this.source.compareTo(comp.source);
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((level == null) ? 0 : level.hashCode());
      result = prime * result + ((source == null) ? 0 : source.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      SourceLevelCombi other = (SourceLevelCombi) obj;
      if (!level.equals(other.level)) {
        return false;
      }
      if (!source.equals(other.source)) {
        return false;
      }
      return true;
    }

  }

  public enum TimeRange {
    /**
     * Each constant stores its span in seconds; LAST_HOUR is 60 * 60 = 3600.
     */
    LAST_HOUR(60 * 60),
    LAST_SIX_HOURS(6 * 60 * 60),
    LAST_24_HOURS(24 * 60 * 60),
    LAST_TWO_DAYS(2 * 24 * 60 * 60),
    LAST_WEEK(7 * 24 * 60 * 60),
    LAST_30_DAYS(30 * 24 * 60 * 60);

    private final long dateDifference;

    TimeRange(long dateDifference){
      this.dateDifference = dateDifference;
    }

    public boolean isAfterCutoff(Date date) {
      // True only if the date is strictly later than now minus the span; with LAST_HOUR a date 59
      // minutes old passes and one 61 minutes old does not.
      return date.after(Date.from(Instant.now().minusSeconds(this.dateDifference)));
    }
  }

  /**
   * Holds the names of five ranges; LAST_30_DAYS is not among them.
   */
  private static final ArrayList<String> DATE_FILTER_LIST = new ArrayList<>(Arrays.asList(
      TimeRange.LAST_HOUR.name(),
      TimeRange.LAST_SIX_HOURS.name(),
      TimeRange.LAST_24_HOURS.name(),
      TimeRange.LAST_TWO_DAYS.name(),
      TimeRange.LAST_WEEK.name()));

  private ArrayList<SourceLevelCombi> filterSourceLevelCombis = new ArrayList<>();
  private ArrayList<String> filterSources = new ArrayList<>();
  private ArrayList<String> filterLevels = new ArrayList<>();
  private ArrayList<String> filterThreads = new ArrayList<>();
  private ArrayList<String> filterDate = DATE_FILTER_LIST;

  public ArrayList<String> getFilterSources() {
    return filterSources;
  }

  public ArrayList<String> getFilterLevels() {
    return filterLevels;
  }

  public ArrayList<SourceLevelCombi> getFilterSourceLevelCombis() {
    return filterSourceLevelCombis;
  }

  public ArrayList<String> getFilterThreads() {
    return filterThreads;
  }

  public void setFilterThreads(ArrayList<String> filterThreads) {
    this.filterThreads = filterThreads;
  }

  public ArrayList<String> getFilterDate() {
    return filterDate;
  }

}
