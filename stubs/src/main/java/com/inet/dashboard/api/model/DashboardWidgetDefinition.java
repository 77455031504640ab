// Stand-in for the host server's API.
package com.inet.dashboard.api.model;

import java.util.HashMap;
import java.util.Map;

/** One widget instance on a dashboard: its id and its (mutable) settings. */
public class DashboardWidgetDefinition {
    private final String id;
    private final Map<String, Object> settings;

    public DashboardWidgetDefinition(String id, Map<String, Object> settings) {
        this.id = id;
        this.settings = new HashMap<>(settings);
    }

    public String getID() {
        return id;
    }

    public Map<String, Object> getSettings() {
        return settings;
    }
}
