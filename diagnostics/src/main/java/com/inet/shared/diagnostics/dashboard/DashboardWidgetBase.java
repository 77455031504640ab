/*
 * Gives dashboard widgets default metadata. The category comes from the shared widget messages,
 * while the description and display name are looked up in this package's dashboard message bundle.
 * Those keys are built from the widget's extension name, so an implementing class only needs
 * matching bundle keys.
 */
package com.inet.shared.diagnostics.dashboard;

import com.inet.classloader.I18nMessages;
import com.inet.dashboard.api.DashboardWidget;
import com.inet.dashboard.api.WidgetsUtils;
import com.inet.shared.diagnostics.DiagnosticsPlugin;

import javax.annotation.Nonnull;

/**
 * Base interface for the backend of dashboard widgets.
 */
interface DashboardWidgetBase extends DashboardWidget
{

    /**
     * the I18n of the widgets
     */
    @Nonnull
    static final I18nMessages MSG = new I18nMessages("com.inet.shared.diagnostics.dashboard.i18n.dashboard", DiagnosticsPlugin.class);

    @Nonnull
    @Override
    default String getCategory()
    {
        // Every widget that keeps this default falls under the system category of the shared
        // widget messages, not this bundle.
        return WidgetsUtils.MSG.getMsg("category.system");
    }

    @Nonnull
    default String getDescription()
    {
        // The key is the extension name plus ".description"; for an extension named "x" the lookup
        // is "x.description".
        return MSG.getMsg(getExtensionName() + ".description");
    }

    @Nonnull
    default String getDisplayName()
    {
        // The key is the extension name plus ".name"; for an extension named "x" the lookup is
        // "x.name".
        return MSG.getMsg(getExtensionName() + ".name");
    }

}
