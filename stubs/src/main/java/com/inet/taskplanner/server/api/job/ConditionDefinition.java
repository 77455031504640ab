// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.job;

import java.util.HashMap;
import java.util.Map;

/** Stored condition of a job: the values of the condition fields. */
public class ConditionDefinition {
    private final Map<String, String> properties;

    public ConditionDefinition(Map<String, String> properties) {
        this.properties = new HashMap<>(properties);
    }

    public String getProperty(String key) {
        return properties.get(key);
    }
}
