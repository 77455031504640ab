// Stand-in for the host server's API.
package com.inet.field;

/** Option of a select field: stored value and shown label. */
public class SelectOption {
    private final String value;
    private final String label;

    public SelectOption(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
