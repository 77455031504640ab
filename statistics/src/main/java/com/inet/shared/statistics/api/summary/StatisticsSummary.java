package com.inet.shared.statistics.api.summary;

import com.inet.annotations.InternalApi;
import com.inet.annotations.JsonData;
import com.inet.shared.statistics.api.DataContainer;

import java.util.List;
import java.util.Map;

/**
 * A summary of system statistics. A summary is a concise display of information showing integrated data from multiple
 * sources on the page.<br>
 * Each key-value pair shown in summary is called summary fact. Summary facts are the smallest units at which results
 * from metrics logged earlier in the development related to the making decisions. Each summary is linked to a concise
 * key-value pair. Each summary fact type has an option that creates the summary fact knowledge type. The key must be
 * globaly unique.<br>
 * For example, there is summary fact: "blocking tasks in this month" and value: "24 tasks in this month".
 */
@InternalApi
public abstract class StatisticsSummary implements DataContainer
{
    /**
     * A {@link LocalizedEntry} represents a part of a {@link StatisticsSummary}.
     */
    @JsonData
    public static class LocalizedEntry
    {
        /**
         * Identifies the summary fact. The class docs require it to be globally unique, but
         * nothing here checks that.
         */
        private String key;

        private String value;

        /**
         * Leaves key and value null. It can only be called from within this class or by
         * reflection.
         */
        private LocalizedEntry()
        {
        }

        /**
         * Create a {@link LocalizedEntry}
         *
         * @param key the key to identify the entry
         * @param value the current value of this entry
         */
        public LocalizedEntry( String key, String value )
        {
            // Both values are stored as given, and null is accepted.
            this.key = key;
            this.value = value;
        }
    }

    /**
     * The {@link DataContainerType} of a summary container is always {@link DataContainerType#summary}.
     */
    @Override
    public String getType()
    {
        // The type string is the enum constant's name, here "summary". Renaming the constant
        // changes what every summary reports.
        return DataContainerType.summary.name();
    }

    /**
     * The method returns the content for the passed paramters. The paramters always fit the
     * {@link Section#getFilter(User)} of the containing {@link Section}.
     *
     * @param params from the {@link Filter}
     * @return the content of this container or null if the parameters let the result empty
     */
    @Override
    public abstract List<LocalizedEntry> getData( Map<String, String> params );
}
