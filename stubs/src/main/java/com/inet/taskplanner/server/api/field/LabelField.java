// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.field;

/** Read-only text in a form. */
public class LabelField extends Field {
    private final String value;

    public LabelField(String key, String label, String value) {
        super(key, label);
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
