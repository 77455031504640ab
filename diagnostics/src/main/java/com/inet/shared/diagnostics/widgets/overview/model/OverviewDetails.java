/*
 * Details of the overview widget, keyed "overview", holding the short details of other widgets in
 * the order they are added.
 */
package com.inet.shared.diagnostics.widgets.overview.model;

import com.inet.annotations.JsonData;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;

import java.util.ArrayList;

@JsonData
public class OverviewDetails extends DiagnosticWidgetDetails {

  private ArrayList<DiagnosticWidgetDetails> shortDetailList = new ArrayList<>();

  public OverviewDetails() {
    super("overview");
  }

  public ArrayList<DiagnosticWidgetDetails> getShortDetailList() {
    return shortDetailList;
  }

}
