package com.inet.shared.statistics.api.filter;

import com.inet.annotations.JsonData;
import com.inet.lib.i18n.DisplayableKey;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Defines a select list for one explicit data of a section.
 */
@JsonData
public class SelectFilter extends Filter
{

    /**
     * Options to select.
     */
    @JsonData
    public static class LocalizedOption implements DisplayableKey<String>
    {

        private String value;

        private String label;

        /**
         * Leaves value and label null. It can only be called from within this class or by
         * reflection.
         */
        private LocalizedOption()
        {
        }

        /**
         * Create a option for the select list.
         * 
         * @param value unique value to identify the option. Will be presented to the server.
         * @param label human readable label. Will be used in the user message for a {@link SelectFilter}.
         */
        public LocalizedOption( String value, String label )
        {
            this.value = value;
            this.label = label;
        }

        @Override
        public String getKey()
        {
            // The key is the option's value, which is the identifier sent to the server, not the
            // label.
            return value;
        }

        /**
         * Label of this option. Will be used in the user message for a {@link SelectFilter}
         * @return the label of this option.
         */
        public String getDisplayName()
        {
            return label;
        }

        @Override
        public boolean equals( @Nullable Object obj )
        {
            if( obj == this )
            {
                return true;
            }
            // Compares exact classes rather than using instanceof, so an instance of a subclass
            // never equals a LocalizedOption.
            if( obj == null || obj.getClass() != this.getClass() )
            {
                return false;
            }
            // Both value and label must match. Two options with the same value but different
            // labels are not equal.
            return Objects.equals( value, ( ( LocalizedOption )obj ).value )
                   && Objects.equals( label, ( ( LocalizedOption )obj ).label );
        }

        @Override
        public int hashCode()
        {
            // Hashes only the value. This stays consistent with equals, because equal options
            // always share a value. Same-value options with different labels collide but remain
            // distinct.
            return Objects.hashCode( value );
        }
    }

    private List<LocalizedOption> options;

    /**
     * Initialize this {@link SelectFilter}.
     * 
     * @param key to identify the {@link SelectFilter} uniquely in a {@link Section}.
     * @param label to display for the user in the UI of the {@link SelectFilter}
     * @param value the value of this filter
     * @param options list of possible selectable option
     */
    public SelectFilter( String key, String label, String value, List<LocalizedOption> options )
    {
        // The filter type is always select for this class.
        super( key, TYPE.select, label, value );
        // The list is kept by reference without copying. Null is accepted.
        this.options = options;
    }

    /**
     * The selectable option of this filter.
     * @return list of possible selectable option.
     */
    public List<LocalizedOption> getOptions()
    {
        return options;
    }

}
