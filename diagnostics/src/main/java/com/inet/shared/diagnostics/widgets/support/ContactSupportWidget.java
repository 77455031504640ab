/*
 * Plugs the contact-support widget into the diagnostics page. It names the widget, points to its
 * script and template resources, and registers three service methods: one for the support
 * configuration, one for the data download and one for the support email. No short view is
 * offered, so the short-details and short-template methods return null, and no stylesheet is
 * given.
 */
package com.inet.shared.diagnostics.widgets.support;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.DiagnosticsUtils;
import com.inet.shared.diagnostics.shared.DiagnosticsWidgetProvider;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidget;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Widget provider for the contact support widget; registers its service methods.
 */
public class ContactSupportWidget implements DiagnosticsWidgetProvider {

  @Override
  public @Nonnull DiagnosticWidget getWidgetBean() {
    // Uses the same key, "support", as the details returned by getWidgetDetails.
    return new DiagnosticWidget("support", "diagnostics");
  }

  @Override
  public @Nonnull DiagnosticWidgetDetails getWidgetDetails() {
    return new DiagnosticWidgetDetails("support");
  }

  @Override
  public @Nullable DiagnosticWidgetDetails getWidgetShortDetails() {
    return null;
  }

  /**
   * Builds a new list on every call, holding a fresh instance of each service method. The method
   * names and types are only read here for the debug log.
   */
  @Override
  public @Nonnull List<ServiceMethod> getServiceMethods() {
    DiagnosticsUtils.LOGGER.debug("[ContactSupportWidget] getServiceMethods() called - registering service methods");
    List<ServiceMethod> methods = new ArrayList<>();

    GetSupportConfigMethod configMethod = new GetSupportConfigMethod();
    DiagnosticsUtils.LOGGER.debug("[ContactSupportWidget] Created GetSupportConfigMethod: " + configMethod.getMethodName() + " (type: " + configMethod.getMethodType() + ")");
    methods.add(configMethod);

    DownloadSupportDataMethod downloadMethod = new DownloadSupportDataMethod();
    DiagnosticsUtils.LOGGER.debug("[ContactSupportWidget] Created DownloadSupportDataMethod: " + downloadMethod.getMethodName() + " (type: " + downloadMethod.getMethodType() + ")");
    methods.add(downloadMethod);

    SendSupportEmailMethod sendEmailMethod = new SendSupportEmailMethod();
    DiagnosticsUtils.LOGGER.debug("[ContactSupportWidget] Created SendSupportEmailMethod: " + sendEmailMethod.getMethodName() + " (type: " + sendEmailMethod.getMethodType() + ")");
    methods.add(sendEmailMethod);

    DiagnosticsUtils.LOGGER.debug("[ContactSupportWidget] Returning " + methods.size() + " service methods");
    return methods;
  }

  @Override
  public @Nonnull URL[] getWidgetJSPath() {
    // getResource resolves the path relative to this class's package, so the file must sit in a
    // resources folder beside the class. If the file is absent, the array holds null.
    return new URL[] { getClass().getResource("resources/contactCtrl.js") };
  }

  @Override
  public URL[] getWidgetCSSPath() {
    // The widget has no stylesheet of its own, so callers receive null here.
    return null;
  }

  @Override
  public @Nonnull URL getTemplateUrl() {
    return getClass().getResource("resources/contact-support.html");
  }

  @Override
  public @Nullable URL getShortTemplateUrl() {
    return null;
  }

  @Override
  public int getSortPriority() {
    // Fixed value used to order this widget among the other diagnostics widgets.
    return 200;
  }

}
