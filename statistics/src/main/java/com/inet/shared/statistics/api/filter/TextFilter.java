package com.inet.shared.statistics.api.filter;

import com.inet.annotations.JsonData;

/**
 * Defines a text field for one explicit data of a section.
 */
@JsonData
public class TextFilter extends Filter
{


    /**
     * Initialize this {@link TextFilter}.
     * 
     * @param key to identify the {@link TextFilter} uniquely in a {@link Section}.
     * @param label to display for the user in the UI of the {@link TextFilter}
     * @param value the value of this filter
     */
    public TextFilter( String key, String label, String value )
    {
        // The type is always text. Unlike SelectFilter, there are no options, and the value is
        // passed on as given.
        super( key, TYPE.text, label, value );
    }


}
