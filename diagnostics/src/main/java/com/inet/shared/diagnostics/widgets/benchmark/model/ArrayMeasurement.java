package com.inet.shared.diagnostics.widgets.benchmark.model;

import com.inet.annotations.InternalApi;
import com.inet.annotations.JsonData;

/**
 * Generic model for task results which does not have a single data point but a list
 * of data points.
 */
@JsonData
@InternalApi
public class ArrayMeasurement {

    /**
     * Stored and returned as given, without copying. Error results hold a single element of -1 as
     * a marker.
     */
    private int[] elements;

    /**
     * Empty for a successful CPU load result, otherwise a localized error text.
     */
    private String message;

    /**
     * Create a new array measurement
     * @param elements the results
     * @param message the message of this measurement
     */
    public ArrayMeasurement(int[] elements, String message) {
        this.elements = elements;
        this.message = message;
    }

    /**
     * Get the elements of this measurement
     * @return the elements as an {@code int} array
     */
    public int[] getElements() {
        return elements;
    }

    /**
     * Get the message of this measurement
     * @return the message as a {@link String}
     */
    public String getMessage() {
        return message;
    }
}
