// Stand-in for the host server's API.
package com.inet.lib.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Builder of a settings form: groups of elements and default values keyed like the settings. */
public class UIBuilder {
    private final List<UIGroup> groups = new ArrayList<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();

    public UIGroup group(String key, String label) {
        UIGroup group = new UIGroup(key, label);
        groups.add(group);
        return group;
    }

    public void defaultValue(String key, Object value) {
        defaults.put(key, value);
    }

    /** Stand-in: the default values set so far. */
    public Map<String, Object> getDefaultValues() {
        return defaults;
    }
}
