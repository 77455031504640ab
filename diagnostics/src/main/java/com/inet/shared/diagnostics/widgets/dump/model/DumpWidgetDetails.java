package com.inet.shared.diagnostics.widgets.dump.model;

import com.inet.annotations.JsonData;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation data for DumpWidget
 */
@JsonData
public class DumpWidgetDetails extends DiagnosticWidgetDetails
{
    private List<DumpWidgetExtensionDetails> extensions;

    /**
     * Create a dump widget detail object
     * @param extensions extra dumps which can be triggered from the ui
     */
    public DumpWidgetDetails( List<DumpWidgetExtensionDetails> extensions )
    {
        // Registers these details under the widget key "heapdump".
        super( "heapdump" );
        // A null list becomes an empty list, so the serialized data always holds a list.
        this.extensions = extensions != null ? extensions : new ArrayList<>();
    }
}
