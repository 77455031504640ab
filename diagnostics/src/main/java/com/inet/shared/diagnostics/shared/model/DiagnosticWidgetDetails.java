package com.inet.shared.diagnostics.shared.model;

import com.inet.annotations.JsonData;

/**
 * Bean to extract only the details of the diagnostics extension.<br>
 * It's just a place holder for {@link com.inet.shared.diagnostics.shared.DiagnosticsWidgetProvider} without a direct
 * connection to it because of the type interaction.<br>
 * Every diagnostics extension should have it's own details class which will be transfered to the frontend.
 */
@JsonData
public class DiagnosticWidgetDetails
{
  /**
   * Has no getter. Subclasses such as BenchmarkDetails add their own fields for the frontend.
   */
  private String widgetKey;

  /**
   * Create a new bean.
   * 
   * @param widgetKey
   *          the identifier of the diagnostics extension
   */
  public DiagnosticWidgetDetails( String widgetKey )
  {
    this.widgetKey = widgetKey;
  }
}
