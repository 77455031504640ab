// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.job;

import java.util.HashMap;
import java.util.Map;

/** Stored settings of one job of a task. */
public class JobDefinition {
    private final Map<String, String> properties;
    private final ConditionDefinition condition;

    public JobDefinition(Map<String, String> properties, ConditionDefinition condition) {
        this.properties = new HashMap<>(properties);
        this.condition = condition;
    }

    public ConditionDefinition getCondition() {
        return condition;
    }

    public String getProperty(String key) {
        return properties.get(key);
    }
}
