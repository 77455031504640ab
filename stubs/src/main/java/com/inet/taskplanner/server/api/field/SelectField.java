// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.field;

import com.inet.config.structure.model.LocalizedKey;

import java.util.List;

/** Drop-down; the option keys are the stored values. */
public class SelectField extends Field {
    private final List<LocalizedKey> options;
    private String value;

    public SelectField(String key, String label, List<LocalizedKey> options) {
        super(key, label);
        this.options = options;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public List<LocalizedKey> getOptions() {
        return options;
    }
}
