/*
 * Provides the overview widget, whose details gather the short details of the
 * DiagnosticsWidgetProvider instances returned by the ServerPluginManager. getWidgetDetails sorts
 * those providers and adds each non-null short summary to an OverviewDetails in sorted order. The
 * widget offers no service methods, no CSS and no short template of its own.
 */
package com.inet.shared.diagnostics.widgets.overview;

import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.DiagnosticsWidgetProvider;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidget;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;
import com.inet.shared.diagnostics.widgets.overview.model.OverviewDetails;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OverviewWidget implements DiagnosticsWidgetProvider {

  @Override
  public DiagnosticWidget getWidgetBean() {
    return new DiagnosticWidget("overview");
  }

  @Override
  public DiagnosticWidgetDetails getWidgetDetails() {
    OverviewDetails overview = new OverviewDetails();
    List<DiagnosticsWidgetProvider> widgets = ServerPluginManager.getInstance().get(DiagnosticsWidgetProvider.class);
    Collections.sort(widgets, new Comparator() {

      public int compareProviders(DiagnosticsWidgetProvider o1, DiagnosticsWidgetProvider o2) {
        // Sorts by ascending sort priority, so a provider with 0 comes before one with 59 (0 - 59
        // = -59).
        int res = o1.getSortPriority() - o2.getSortPriority();
        if (res != 0) {
          return res;
        }
        // Equal priorities fall back to the class name so the order stays fixed between calls.
        return o1.getClass().getName().compareTo(o2.getClass().getName());
      }

      @Override
      public int compare(Object o1, Object o2) {

        return compareProviders((DiagnosticsWidgetProvider)o1, (DiagnosticsWidgetProvider)o2);
      }
    });
    for (DiagnosticsWidgetProvider widget : widgets) {
      DiagnosticWidgetDetails shortDetails = widget.getWidgetShortDetails();
      if (shortDetails != null) {
        overview.getShortDetailList().add(shortDetails);
      }
    }
    return overview;
  }

  @Override
  public List<ServiceMethod> getServiceMethods() {
    return new ArrayList<>();
  }

  @Override
  public DiagnosticWidgetDetails getWidgetShortDetails() {
    // Returning null means the overview is skipped if it appears among the providers it collects.
    return null;
  }

  @Override
  public URL[] getWidgetJSPath() {
    return new URL[] { getClass().getResource("resources/overviewCtrl.js") };
  }

  @Override
  public URL[] getWidgetCSSPath() {
    return null;
  }

  @Override
  public URL getTemplateUrl() {
    return getClass().getResource("resources/overview.html");
  }

  @Override
  public URL getShortTemplateUrl() {
    // Throws an Error rather than returning null, so callers must not ask the overview for a short
    // template.
    throw new IllegalAccessError("Overview has no short template!");
  }

  @Override
  public int getSortPriority() {
    return 0;
  }

}
