// Stand-in for the host server's API.
package com.inet.dashboard.api;

import com.inet.dashboard.api.model.DashboardWidgetDefinition;
import com.inet.plugin.NamedExtension;

import java.net.URL;

/** Extension for a dashboard widget; the dashboard registers each instance a client shows. */
public interface DashboardWidget extends NamedExtension {
    String getCategory();

    String getDisplayName();

    String getDescription();

    URL getIcon();

    boolean isAvailable();

    void register(String clientId, DashboardWidgetDefinition definition);

    void unregister(String clientId, DashboardWidgetDefinition definition);
}
