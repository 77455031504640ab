// Stand-in for the host server's API.
package com.inet.lib.ui;

import com.inet.field.SelectOption;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A group of a settings form; each element is kept as plain data. */
public class UIGroup {
    private final String key;
    private final String label;
    private final List<Map<String, Object>> elements = new ArrayList<>();

    UIGroup(String key, String label) {
        this.key = key;
        this.label = label;
    }

    private Map<String, Object> add(String type) {
        Map<String, Object> element = new LinkedHashMap<>();
        element.put("type", type);
        elements.add(element);
        return element;
    }

    public Label label() {
        return new Label(add("label"));
    }

    public Select select() {
        return new Select(add("select"));
    }

    public Input input() {
        return new Input(add("input"));
    }

    /** A text element. */
    public static class Label {
        private final Map<String, Object> element;

        Label(Map<String, Object> element) {
            this.element = element;
        }

        public void warning(String key, String label, String link, String text) {
            element.put("style", "warning");
            element.put("key", key);
            element.put("label", label);
            element.put("link", link);
            element.put("text", text);
        }
    }

    /** A drop-down. */
    public static class Select {
        private final Map<String, Object> element;

        Select(Map<String, Object> element) {
            this.element = element;
        }

        public String options(String key, String label, String hint, List<SelectOption> options) {
            element.put("key", key);
            element.put("label", label);
            element.put("hint", hint);
            element.put("options", options);
            return key;
        }
    }

    /** An input field. */
    public static class Input {
        private final Map<String, Object> element;

        Input(Map<String, Object> element) {
            this.element = element;
        }

        public void fixedNumber(String key) {
            element.put("style", "number");
            element.put("key", key);
        }
    }
}
