package com.inet.shared.diagnostics.shared.model;

import com.inet.annotations.JsonData;

import java.util.ArrayList;

/**
 * Bean to identify a {@link com.inet.shared.diagnostics.shared.DiagnosticsWidgetProvider}.
 */
@JsonData
public class DiagnosticWidget
{
  private String widgetKey;

  private String iconClass;

  /**
   * Default help page. The two-argument constructor replaces it.
   */
  private String helpPage = "diagnostics";

  private ArrayList<String> subLinks = new ArrayList<>();

  /**
   * Create a new bean. The helppage will be diagnostics
   *
   * @param widgetKey the identifier of the widget which will be the provider identifier too
   */
  public DiagnosticWidget( String widgetKey )
  {
    this.widgetKey = widgetKey;
    // The icon class is derived from the key, e.g. "benchmark" gives
    // "icon-navigation-diagnostics-benchmark".
    this.iconClass = "icon-navigation-diagnostics-" + widgetKey;
  }

  /**
   * Create a new bean with a linked helppage.
   *
   * @param widgetKey the identifier of the widget which will be the provider identifier too
   * @param helpPage the link title of the helppage
   */
  public DiagnosticWidget( String widgetKey, String helpPage )
  {
    // Chains first so the icon class is set. The help page is assigned afterwards so it overrides
    // the default.
    this( widgetKey );
    this.helpPage = helpPage;
  }

  /**
   * @return identifier of the widget provider
   */
  public String getWidgetKey()
  {
    return widgetKey;
  }

  /**
   * Angular UI-Route for sublinks. A submenu is distinguished by hierarchy in the list.
   * 
   * @return list of linked UI-routes which lead to one submenu in order.
   */
  public ArrayList<String> getSubLinks()
  {
    // Returns the bean's own list, not a copy, so changes by the caller change the bean.
    return subLinks;
  }

  /**
   * Set the list of Angular UI-Routes to represent a submenu in order of the hierarchy.
   * 
   * @param subLinks list of linked UI-Routes which lead in order one to another
   */
  public void setSubLinks( ArrayList<String> subLinks )
  {
    // Stores the given reference as is, including null.
    this.subLinks = subLinks;
  }

  /**
   * @return the link title of a help page
   */
  public String getHelpPage()
  {
    return helpPage;
  }

  /**
   * Set a help page used for this widget.
   * 
   * @param helpPage the link title which lead to the help page
   */
  public void setHelpPage( String helpPage )
  {
    this.helpPage = helpPage;
  }
}
