// Stand-in for the host server's API.
package com.inet.dashboard.api;

import com.inet.classloader.I18nMessages;
import com.inet.dashboard.server.DashboardServlet;
import com.inet.field.SelectOption;
import com.inet.lib.ui.UIBuilder;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** Base of widgets that show a MultiValue as table or chart. */
public abstract class AbstractMultiValueDashboardWidget implements DashboardWidget {
    protected static final List<String> ORIENTATIONS = List.of("BOTTOM", "TOP", "LEFT", "RIGHT");

    private final String extensionName;
    private final I18nMessages messages;
    private final String settingsPrefix;

    protected AbstractMultiValueDashboardWidget(String extensionName, I18nMessages messages, String settingsPrefix) {
        this.extensionName = extensionName;
        this.messages = messages;
        this.settingsPrefix = settingsPrefix == null ? "" : settingsPrefix;
    }

    @Override
    public String getExtensionName() {
        return extensionName;
    }

    protected List<String> getRepresentations() {
        return List.of("line", "bar", "pie", "doughnut", "table");
    }

    protected void appendSetting(UIBuilder builder) {
    }

    /** Pushes the values to the client's widget instance. */
    protected void sendValues(ClientWidgetKey key, Supplier<MultiValue> values, Map<String, Object> settings) {
        DashboardServlet.received(key, values.get());
    }

    /** Stand-in hook: the settings form, the representation choice first, then the widget's own settings. */
    public UIBuilder getSettingsForm() {
        UIBuilder builder = new UIBuilder();
        List<String> representations = getRepresentations();
        builder.defaultValue(builder.group("representation", messages.getMsg(settingsPrefix + "representation")).select().options("representation", null, null,
                representations.stream().map(r -> new SelectOption(r, r)).toList()), representations.get(0));
        appendSetting(builder);
        return builder;
    }
}
