package com.inet.shared.diagnostics.shared.model;

import com.inet.annotations.JsonData;

/**
 * Wraps one long, e.g. as the JSON parameter of a service method.
 */
@JsonData
public class LongWrapped {

    private long value;

    public long getValue() {
        return value;
    }
}
