package com.inet.shared.diagnostics.widgets.dump.model;

import com.inet.annotations.JsonData;
import com.inet.shared.diagnostics.shared.DumpWidgetExtension;

/**
 * Navigation data for DumpWidgetExtension
 */
@JsonData
public class DumpWidgetExtensionDetails
{

    private String key;

    private String title;

    private String description;

    private String buttonLabel;

    /**
     * Instances are created through of(), which fills every field.
     */
    private DumpWidgetExtensionDetails()
    {

    }

    /**
     * Create a new object out of a WidgetExtension.
     * 
     * @param widgetExtension the widget extension
     * @return the detail object
     */
    public static DumpWidgetExtensionDetails of( DumpWidgetExtension widgetExtension )
    {
        // Copies the four display values when called, so later changes in the extension are not
        // reflected. A null extension throws NullPointerException.
        DumpWidgetExtensionDetails details = new DumpWidgetExtensionDetails();
        details.key = widgetExtension.getKey();
        details.title = widgetExtension.getTitle();
        details.description = widgetExtension.getDescription();
        details.buttonLabel = widgetExtension.getButtonLabel();
        return details;
    }

}
