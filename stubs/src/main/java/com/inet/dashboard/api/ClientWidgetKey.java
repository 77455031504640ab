// Stand-in for the host server's API.
package com.inet.dashboard.api;

/** One widget instance of one client. */
public record ClientWidgetKey(String clientId, String widgetId) {
}
