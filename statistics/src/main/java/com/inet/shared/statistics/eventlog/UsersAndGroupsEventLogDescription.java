/*
 * Describes the event log stored under the extension name "usersandgroups". It takes the base
 * description's columns and inserts a subject column whose cells can link to the matching user or
 * group page. The column list is built once and cached in a static field shared by all instances.
 */
package com.inet.shared.statistics.eventlog;

import com.inet.lib.util.StringFunctions;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.table.TableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Describes the UsersAndGroups statistics event logs
 */
public class UsersAndGroupsEventLogDescription extends EventLogDescription {

    /**
     * Filled on the first call to getColumns and reused by every instance afterwards.
     */
    private static List<EventLogColumnDescription> cachedColumns;

    @Override
    @Nonnull
    public String getExtensionName() {
        return "usersandgroups";
    }

    @Override
    @Nonnull
    public String getTitle() {
        return StatisticsPlugin.MSG.getMsg("statistics.entry.eventlog.usersandgroups");
    }

    @Override
    @Nonnull
    public List<EventLogColumnDescription> getColumns() {
        if (cachedColumns == null) {
            ArrayList<EventLogColumnDescription> list = new ArrayList<>(super.getColumns());
            // Inserts at index 4, so every inherited column from that position on moves one place
            // right. The inherited list needs at least four entries, or ArrayList.add throws
            // IndexOutOfBoundsException.
            list.add(4, new EventLogColumnDescription(StatisticsPlugin.MSG, "statistics.entry.eventlog.subject",
                                                      EventLogColumnDescription.STRING_FILTERED, 7) {
                @Override
                public TableData.TableCell getCellValue(String[] line, @Nonnull Map<String, Object> states) {
                    String mode = line[3];
                    // Any mode starting with "User" points into the user path. Every other mode,
                    // including null, points into the group path.
                    String type = (mode != null && mode.startsWith("User") ? "user" : "group") + '/';
                    String identifier = line[6];
                    String link = null;
                    // The states map must hold a Boolean for the manager permission, because a
                    // missing entry fails on unboxing. Example: mode "UserCreated" with value "x"
                    // gives "../usersandgroups/user/x".
                    if (USERMANAGER_LOADED && ((Boolean)states.get(EventLogDataTable.USER_MANAGER_ACCESS))) {
                        // An empty identifier gives no link, even when the viewer has user manager
                        // access.
                        link = StringFunctions.isEmpty(identifier) ? null : "../usersandgroups/" + type + identifier;
                    }
                    // The cell shows field 6 as its value and carries field 7 and the link. The
                    // link stays null when no permission or identifier allows one.
                    return new TableData.TableCell(identifier, line[7], link);
                }
            });
            cachedColumns = Collections.unmodifiableList(list);
        }
        return cachedColumns;
    }

}
