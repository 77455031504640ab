// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.field;

/** A field of a task-planner form; key = property name in the definition. */
public abstract class Field {
    private final String type = getClass().getSimpleName();
    private final String key;
    private final String label;

    protected Field(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }
}
