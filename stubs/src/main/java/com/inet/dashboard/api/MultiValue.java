// Stand-in for the host server's API.
package com.inet.dashboard.api;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** Data of one widget update: column names and rows. */
public class MultiValue {
    private final List<String> names = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();
    private String statusMessage;
    private String valueFormat;

    public void addName(String name) {
        names.add(name);
    }

    public void addRow(String rowName, URI link, List<?> values) {
        rows.add(new Row(rowName, link == null ? null : link.toString(), new ArrayList<>(values)));
    }

    public void setStatusMessage(String message) {
        statusMessage = message;
    }

    public void setValueFormat(String format) {
        valueFormat = format;
    }

    private record Row(String name, String link, List<Object> values) {
    }
}
