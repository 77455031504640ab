// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.job;

import java.net.URL;
import java.util.List;

/** Description of a job type for the task planner's form. */
public class JobInfo {
    private final String extensionName;
    private final String displayName;
    private final String description;
    private final URL icon;
    private final String helpKey;
    private ConditionInfo condition;
    private List<String> facts;
    private List<String> values;
    private List<?> fields;

    public JobInfo(String extensionName, String displayName, String description, URL icon, String helpKey, ConditionInfo condition, List<String> facts, List<String> values) {
        this(extensionName, displayName, description, icon, helpKey, null);
        this.condition = condition;
        this.facts = facts;
        this.values = values;
    }

    public JobInfo(String extensionName, String displayName, String description, URL icon, String helpKey, List<?> fields) {
        this.extensionName = extensionName;
        this.displayName = displayName;
        this.description = description;
        this.icon = icon;
        this.helpKey = helpKey;
        this.fields = fields;
    }

    public String getExtensionName() {
        return extensionName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
