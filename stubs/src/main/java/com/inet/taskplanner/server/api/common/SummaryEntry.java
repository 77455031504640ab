// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.common;

/** One label/value line of a task summary. */
public class SummaryEntry {
    private final String label;
    private final String value;

    public SummaryEntry(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
