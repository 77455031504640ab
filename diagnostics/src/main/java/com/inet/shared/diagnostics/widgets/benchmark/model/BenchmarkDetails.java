package com.inet.shared.diagnostics.widgets.benchmark.model;

import com.inet.annotations.InternalApi;
import com.inet.annotations.JsonData;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This object serves as a container that is sent to the widget in the browser. The {@link #data} map
 * may be extended by using the key-value-pairs from {@link #addData(String, Object)}.
 */
@JsonData
@InternalApi
public class BenchmarkDetails extends DiagnosticWidgetDetails {

    /**
     * Holds the entries added through addData, serialized together with the task keys.
     */
    private Map<String, Object> data = new HashMap<>();

    /**
     * Stored as given. The browser runs the tasks named by these keys.
     */
    private List<String> taskKeys;

    /**
     * Create a new {@link BenchmarkDetails} object
     * @param taskKeys the tasks which should be executed by the browser
     */
    public BenchmarkDetails(List<String> taskKeys) {
        super("benchmark");
        this.taskKeys = taskKeys;
    }

    /**
     * Add a new key-value-pair to the data object
     * @param entryKey the key for the data
     * @param value the value for the data. Let this value be {@link JsonData} annotated
     *              just like this class itself to ensure the functionality of the json serializer
     */
    public void addData(String entryKey, Object value) {
        // The map is a HashMap, so adding an existing key replaces its earlier value.
        this.data.put(entryKey, value);
    }
}
