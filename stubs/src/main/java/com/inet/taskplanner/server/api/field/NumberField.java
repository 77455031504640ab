// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.field;

import com.inet.config.structure.model.UnitConfigProperty;

import java.util.List;

/** Integer input; the stored value is in the base unit, the units convert it for display. */
public class NumberField extends Field {
    private final List<UnitConfigProperty.Unit> units;
    private String placeholder;

    public NumberField(String key, String label, List<UnitConfigProperty.Unit> units) {
        super(key, label);
        this.units = units;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    /** true if value is an integer number; null or empty is not. */
    public static boolean isValidValue(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
