/*
 * Carries the parameters of a log data request: a text filter, the log file name, a line limit, an
 * offset, source, level and thread selections and a time range name. Each is a plain get/set pair
 * except the date.
 */
package com.inet.shared.diagnostics.widgets.logging.model;

import com.inet.annotations.JsonData;

@JsonData
public class LoadLogDataParam {
  private String filter, currentLogFile, date;
  private int maxLineNum, offset;
  private String[] sources, levels, threads;

  public String getFilter() {
    return filter;
  }

  public void setFilter(String filter) {
    this.filter = filter;
  }

  public int getMaxLineNum() {
    return maxLineNum;
  }

  public void setMaxLineNum(int maxLineNum) {
    this.maxLineNum = maxLineNum;
  }

  public int getOffset() {
    return offset;
  }

  public void setOffset(int offsetFromBottom) {
    this.offset = offsetFromBottom;
  }

  public String getCurrentLogFile() {
    return currentLogFile;
  }

  public void setCurrentLogFile(String currentLogFile) {
    this.currentLogFile = currentLogFile;
  }

  public String[] getSources() {
    return sources;
  }

  public void setSources(String[] sources) {
    this.sources = sources;
  }

  public String[] getLevels() {
    return levels;
  }

  public void setLevels(String[] levels) {
    this.levels = levels;
  }

  public String[] getThreads() {
    return threads;
  }

  public void setThreads(String[] threads) {
    this.threads = threads;
  }

  public FilterOptions.TimeRange getDate() {
    // Turns the stored name into a TimeRange with Enum.valueOf; null stays null, while a name that
    // matches no constant throws IllegalArgumentException.
    return this.date != null ? FilterOptions.TimeRange.valueOf(this.date) : null;
  }

  public void setDate(String date) {
    this.date = date;
  }
}
