package com.inet.shared.diagnostics.shared;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidget;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;

import java.net.URL;
import java.util.List;

/**
 * Diagnostic Widgets provide frontend extensions for the summary view and detail view of diagnostics.
 */
public interface DiagnosticsWidgetProvider
{
  /**
   * @return create the widget bean to identify the extension.
   */
  DiagnosticWidget getWidgetBean();

  /**
   * Extract the widget detail information.
   * 
   * @return only the data relevant for the widget details view
   */
  DiagnosticWidgetDetails getWidgetDetails();

  /**
   * Extract the widget summary information.
   * 
   * @return only the data relevant for the widget summary view
   */
  DiagnosticWidgetDetails getWidgetShortDetails();

  /**
   * Get the list of service methods that will be used by the widget.
   * 
   * @return list of service methods to retrieve diagnostics data
   */
  List<ServiceMethod> getServiceMethods();

  /**
   * Get the list of JS files that will be loaded.
   * 
   * @return JS files to load
   */
  URL[] getWidgetJSPath();

  /**
   * Get the list of CSS files that will be loaded.
   * 
   * @return CSS files to load
   */
  URL[] getWidgetCSSPath();

  /**
   * Get the HTML template that will be used for the details view of the widget.
   * 
   * @return HTML-Template file for detail view
   */
  URL getTemplateUrl();

  /**
   * Get the HTML template that will be used for the summary view of the widget.
   * 
   * @return HTML-Template file for summary view
   */
  URL getShortTemplateUrl();

  /**
   * Get the sort priority of the widget in the diagnostics view.
   * 
   * @return on that height the widget will be sorted in the view
   */
  int getSortPriority();
}
