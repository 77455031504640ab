package com.inet.shared.diagnostics.shared.model;

import com.inet.annotations.JsonData;

/**
 * Wraps one int, e.g. as the JSON parameter of a service method.
 */
@JsonData
public class IntegerWrapped {

    private int value;

    public int getValue() {
        return value;
    }

    public void setValue( int value ) {
        this.value = value;
    }
}
