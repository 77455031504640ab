/*
 * Summary data for the logging widget under the key "logging": whether a log file exists, the
 * error count, error timestamps and the last error message, each with a getter and setter.
 */
package com.inet.shared.diagnostics.widgets.logging.model;

import com.inet.annotations.JsonData;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;

@JsonData
public class LoggingShortDetails extends DiagnosticWidgetDetails {

  private boolean hasLogfile;
  /**
   * These defaults keep getErrorCount at 0 and getErrorDates an empty array rather than null until
   * set, while lastErrorMsg stays null.
   */
  private int errorCount = 0;
  private long[] errorDates = new long[0];
  private String lastErrorMsg;

  public LoggingShortDetails() {
    super("logging");
  }

  public boolean isHasLogfile() {
    return hasLogfile;
  }

  public void setHasLogfile(final boolean hasLogfile) {
    this.hasLogfile = hasLogfile;
  }

  public int getErrorCount() {
    return errorCount;
  }

  public void setErrorCount(int errorCount) {
    this.errorCount = errorCount;
  }

  public long[] getErrorDates() {
    return errorDates;
  }

  public void setErrorDates(long[] errorDates) {
    this.errorDates = errorDates;
  }

  public String getLastErrorMsg() {
    return lastErrorMsg;
  }

  public void setLastErrorMsg(String lastErrorMsg) {
    this.lastErrorMsg = lastErrorMsg;
  }
}
