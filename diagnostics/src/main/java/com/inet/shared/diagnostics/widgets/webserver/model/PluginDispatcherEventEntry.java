/*
 * Carries one chart point, a time paired with a total, for JSON output.
 */
package com.inet.shared.diagnostics.widgets.webserver.model;

import com.inet.annotations.JsonData;

@JsonData
public class PluginDispatcherEventEntry
{
    private long time;

    private long total;

    /**
     * Both values are set only here.
     */
    public PluginDispatcherEventEntry( long time, long total )
    {
        super();
        this.time = time;
        this.total = total;
    }
}
