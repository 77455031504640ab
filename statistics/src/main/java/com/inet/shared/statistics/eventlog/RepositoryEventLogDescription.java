/*
 * Describes the event log stored under the extension name "repository", with a localized title.
 * Its columns are built once from the base description's columns, with the data column filtered
 * out, and are then cached in a static field.
 */
package com.inet.shared.statistics.eventlog;

import com.inet.shared.statistics.StatisticsPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Describes the repository statistics event logs
 */
public class RepositoryEventLogDescription extends EventLogDescription {

    /**
     * Shared by every instance. It is filled on the first call to getColumns, after which all
     * instances return this same list.
     */
    private static List<EventLogColumnDescription> cachedColumns;

    @Override
    @Nonnull
    public String getExtensionName() {
        return "repository";
    }

    @Override
    @Nonnull
    public String getTitle() {
        return StatisticsPlugin.MSG.getMsg("statistics.entry.eventlog.repository");
    }

    @Override
    @Nonnull
    public List<EventLogColumnDescription> getColumns() {
        if (cachedColumns == null) {
            // Works on a copy, so removing an entry leaves the list returned by the superclass
            // untouched.
            ArrayList<EventLogColumnDescription> list = new ArrayList<>(super.getColumns());
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getKey() == "statistics.entry.eventlog.data") {
                    list.remove(i);
                    // Only one entry is removed. The loop stops here because the indexes after it
                    // shift once an entry is gone.
                    break;
                }
            }
            // Wrapped as unmodifiable so callers cannot change the cached list.
            cachedColumns = Collections.unmodifiableList(list);
        }
        return cachedColumns;
    }

}
