/*
 * Describes the users-and-groups event log and adds a subject column to the columns it inherits.
 * The cell for that column reads field 3 of a log line to choose between a user link and a group
 * link. It reads field 6 as the identifier and passes field 7 along with it. A link is built only
 * when the states map grants user manager access.
 */
package com.inet.shared.statistics.eventlog;

import com.inet.http.servlet.SessionStore;
import com.inet.lib.util.StringFunctions;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.table.TableData;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 *  event log for users and groups events
 */
public class UsersAndGroupsEventLog extends EventLogDescription
{

    /**
     * {@inheritDoc}
     */
    @Override
    public @Nonnull String getExtensionName()
    {
        // The export job's select field stores this name, and the export uses it for file names,
        // e.g. usersandgroups.csv or usersandgroups.zip.
        return "usersandgroups";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public String getTitle()
    {
        return StatisticsPlugin.MSG.getMsg("statistics.entry.eventlog.usersandgroups");
    }

    @Override
    protected @Nonnull List<EventLogColumnDescription> getColumns()
    {
        // Inserting at index 4 needs the inherited list to be modifiable and to hold at least four
        // entries, otherwise add throws.
        List<EventLogColumnDescription> columns = super.getColumns();
        columns.add(4, new EventLogColumnDescription(StatisticsPlugin.MSG, "statistics.entry.eventlog.subject", EventLogColumnDescription.STRING_FILTERED, 7) {
            @Override
            public TableData.TableCell<?> getCellValue(String[] line, @Nonnull Map<String, Object> states)
            {
                String classname = line[3];
                // A class name that starts with "User" links under user/; any other name,
                // including null, links under group/.
                String identifierType = classname != null && classname.startsWith("User") ? "user/" : "group/";
                String identifier = line[6];
                String url;
                // A missing hasUserManagerAccess entry counts as false, so the cell then gets no
                // link.
                if (EventLogDescription.USERMANAGER_LOADED && Objects.requireNonNullElse((Boolean) states.get("hasUserManagerAccess"), false).booleanValue()) {
                    // Example: identifier "abc" on a User entry gives the root URL followed by
                    // "usersandgroups/user/abc"; an empty identifier gives a null link.
                    url = StringFunctions.isEmpty(identifier) ? null : SessionStore.getRootURL() + "usersandgroups/" + identifierType + identifier;
                } else {
                    url = null;
                }
                return new TableData.TableCell<>(identifier, line[7], url);
            }
        });
        return columns;
    }
}
