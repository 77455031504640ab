package com.inet.shared.diagnostics.widgets.benchmark.model;

import com.inet.annotations.JsonData;

/**
 * Generic model for task results which only have one data point.
 */
@JsonData
public class SingleMeasurement {

    /**
     * There is no getter. The value reaches the browser only through serialization of this field.
     */
    private int measuringValue;

    /**
     * Create a new single measurement
     * @param measuringValue the result of this measurement
     */
    public SingleMeasurement(int measuringValue) {
        this.measuringValue = measuringValue;
    }
}
