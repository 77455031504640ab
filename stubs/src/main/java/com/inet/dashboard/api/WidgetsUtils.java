// Stand-in for the host server's API.
package com.inet.dashboard.api;

import com.inet.classloader.I18nMessages;

/** Shared dashboard texts. */
public class WidgetsUtils {
    public static final I18nMessages MSG = new I18nMessages("com.inet.dashboard.api.i18n.widgets", WidgetsUtils.class);
}
