package com.inet.shared.statistics.api.filter;

import com.inet.annotations.JsonData;

/**
 * A filter of a statistics entry, sent to the client.
 */
@JsonData
public abstract class Filter
{

    /**
     * The kind of filter.
     */
    public enum TYPE
    {
        select, text
    }

    private String key;

    private TYPE   type;

    private String label;

    private String value;

    protected Filter( String key, TYPE type, String label, String value )
    {
        this.key = key;
        this.type = type;
        this.label = label;
        this.value = value;
    }
}
