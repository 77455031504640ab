/*
 * Builds the login statistics table from the session map that the wrapped LoggedInUsersStatistic
 * supplies, filtered by the "users.id" and "users.logintime" filter settings. When no single user
 * is selected, sessions are merged into one row per user id that counts logins and keeps the
 * latest login, logout and host. When one user is selected, each of that user's sessions becomes
 * its own row. A session still open carries Long.MAX_VALUE as its logout time, which formatTime
 * shows as the localized online text. Dates use the client's locale and time zone.
 */
package com.inet.shared.statistics.server.entries.users;

import com.inet.http.servlet.ClientLocale;
import com.inet.http.servlet.ClientTimezone;
import com.inet.id.GUID;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.table.StatisticsTable;
import com.inet.shared.statistics.api.table.TableData;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Statistics table listing the logins of the users.
 */
public class UsersLoggedInTable extends StatisticsTable
{

    /**
     * Source of the session map; set once in the constructor and read again on every getData call.
     */
    private LoggedInUsersStatistic statistics;

    /**
     * map containing the filter time range settings with their proper time range in millis
     */
    private HashMap<UsersStatisticEntry.LoginTimeFilter, Long> timeRangeMillis = new HashMap<>()
    {
        {
            // "any" maps to Long.MAX_VALUE so the cutoff currentTimeMillis minus this value lies
            // far before any normal login time and the range check drops nothing; since
            // currentTimeMillis is not negative, the subtraction cannot overflow. The other
            // filters are whole days in milliseconds, e.g. sevenDays is 7 * 86,400,000 =
            // 604,800,000.
            put( UsersStatisticEntry.LoginTimeFilter.any, Long.MAX_VALUE );
            put( UsersStatisticEntry.LoginTimeFilter.oneDay, TimeUnit.DAYS.toMillis( 1 ) );
            put( UsersStatisticEntry.LoginTimeFilter.threeDays, TimeUnit.DAYS.toMillis( 3 ) );
            put( UsersStatisticEntry.LoginTimeFilter.sevenDays, TimeUnit.DAYS.toMillis( 7 ) );
            put( UsersStatisticEntry.LoginTimeFilter.forteenDays, TimeUnit.DAYS.toMillis( 14 ) );
            put( UsersStatisticEntry.LoginTimeFilter.thirtyDays, TimeUnit.DAYS.toMillis( 30 ) );
            put( UsersStatisticEntry.LoginTimeFilter.ninetyDays, TimeUnit.DAYS.toMillis( 90 ) );
        }
    };

    /**
     * @param statistics statistics table data
     */
    public UsersLoggedInTable( LoggedInUsersStatistic statistics )
    {
        super();
        this.statistics = statistics;
    }

    @Override
    public String getTitle()
    {
        return StatisticsPlugin.MSG.getMsg( "statistics.entry.users.table.title" );
    }

    @Nonnull
    @Override
    public String getExtensionName()
    {
        return "usersloggedin_table";
    }

    /**
     * Formats a timestamp with the given format, except the Long.MAX_VALUE marker that getData
     * gives to open sessions, which becomes the localized online text instead of a far-future
     * date.
     */
    private String formatTime( long time, @Nonnull DateFormat df )
    {
        if( time == Long.MAX_VALUE )
        {
            return StatisticsPlugin.MSG.getMsg( "statistics.entry.users.table.online" );
        }
        return df.format( time );
    }

    @Override
    public TableData getData( Map<String, String> filterSettings )
    {
        // Works in one pass: the filter decides mode and time range, the headers are built to
        // match, then rows are either appended directly (single user) or merged per user id and
        // appended after the loop.
        UserManager userManager = UserManager.getInstance();
        // Unchecked cast of the statistic's value; only the map values are used, in the map's
        // iteration order, which matters for the host tie rule below.
        @SuppressWarnings("unchecked")
        LinkedHashMap<String, UserStatisticDetails.Entry> sessions = (LinkedHashMap<String, UserStatisticDetails.Entry>)statistics.getUpdatedValue();

        GUID userId = null;
        try
        {
            // If valueOf throws, e.g. for a missing or unparsable id, userId stays null, which
            // like the all-users group id selects the per-user summary mode.
            userId = GUID.valueOf( filterSettings.get( "users.id" ) );
        }
        catch( Exception e )
        {
            //no valid user id in the filter, keep null
        }
        boolean isSingleUserEntry = userId != null && !userId.equals( UsersAndGroups.GROUPID_ALLUSERS );

        UsersStatisticEntry.LoginTimeFilter range = UsersStatisticEntry.LoginTimeFilter.any;
        try
        {
            // Enum.valueOf throws on null or an unknown name, so a missing or unknown
            // "users.logintime" keeps the "any" range.
            range = UsersStatisticEntry.LoginTimeFilter.valueOf( filterSettings.get( "users.logintime" ) );
        }
        catch( Exception e )
        {
            //just keep the default value
        }

        // A single timestamp taken before the loop is the reference for the range cutoff, so every
        // session is measured against the same moment.
        long currentTimeMillis = System.currentTimeMillis();

        List<TableData.TableHeader> headerData = new ArrayList<>();

        // In summary mode the date and host columns hold each user's latest values, so their
        // headers get the localized "last" prefix plus a space; in single-user mode the prefix is
        // empty.
        String dateColumnFilterPrefix = isSingleUserEntry ? "" : StatisticsPlugin.MSG.getMsg( "statistics.entry.users.table.header.last" ) + " "; //$NON-NLS-1$ //$NON-NLS-2$

        String firstColumnHeaderText = isSingleUserEntry ? StatisticsPlugin.MSG.getMsg( "statistics.entry.users.table.header.loginname" ) //$NON-NLS-1$
                : StatisticsPlugin.MSG.getMsg( "statistics.entry.users.table.header.user" ); //$NON-NLS-1$

        // Single-user mode has 4 columns (name, login, logout, host); summary mode has 5 with the
        // login count at index 1. The loop fills cells by position, so its index steps must follow
        // this order.
        headerData.add( new TableData.TableHeader( TableData.ColumnType.string, "header.loginname", firstColumnHeaderText ) );
        if( !isSingleUserEntry )
        {
            headerData.add( new TableData.TableHeader( TableData.ColumnType.number, "header.logins", StatisticsPlugin.MSG.getMsg( "statistics.entry.users.table.header.logins" ) ) ); //$NON-NLS-1$ //$NON-NLS-2$
        }
        headerData.add( new TableData.TableHeader( TableData.ColumnType.number, "header.login", dateColumnFilterPrefix //$NON-NLS-1$
                                                                                                + StatisticsPlugin.MSG.getMsg( "statistics.entry.users.table.header.login" ) ) ); //$NON-NLS-1$
        headerData.add( new TableData.TableHeader( TableData.ColumnType.number, "header.logout", dateColumnFilterPrefix //$NON-NLS-1$
                                                                                                 + StatisticsPlugin.MSG.getMsg( "statistics.entry.users.table.header.logout" ) ) ); //$NON-NLS-1$
        headerData.add( new TableData.TableHeader( TableData.ColumnType.string, "header.host", dateColumnFilterPrefix //$NON-NLS-1$
                                                                                               + StatisticsPlugin.MSG.getMsg( "statistics.entry.users.table.header.host" ) ) ); //$NON-NLS-1$

        TableData tableData = new TableData( headerData.toArray( new TableData.TableHeader[headerData.size()] ) );

        // Sorting uses the login column, whose cell keys are the raw timestamps rather than the
        // formatted text.
        tableData.setSort( new TableData.TableSort( "header.login", true ) );



        // Summary rows are keyed by the user id string, so repeated sessions of one user land in
        // the same cell array, and the TreeMap adds the rows in ascending order of those strings.
        TreeMap<String, TableData.TableCell<?>[]> tableDataRows = new TreeMap<>();
        for( Map.Entry<String, UserStatisticDetails.Entry> loginTimes : sessions.entrySet() )
        {
            UserStatisticDetails.Entry loginEntry = loginTimes.getValue();

            GUID entryUserId = loginEntry.getUserId();

            String login = loginEntry.getUsername();
            if( entryUserId == null )
            {
                // no user id stored, use a unique id so the entry gets its own row
                entryUserId = GUID.generateNew();
            }
            else
            {
                UserAccount user = userManager.getUserAccount( entryUserId );
                if( user != null )
                {
                    // resolve user and use new login if user was renamed since then
                    login = user.getDisplayName();
                }
            }
            long loginTime = loginEntry.getLoginTime();
            long logoutTime = loginEntry.getLogoutTime();
            // A logout before the login, or later than now, marks the session as still open;
            // Long.MAX_VALUE then wins the latest-logout comparison and prints as online. Example:
            // login 10:00 with a stored logout of 09:00 counts as open.
            if( logoutTime < loginTime || logoutTime > System.currentTimeMillis() )
            {
                // declare as loged in
                logoutTime = Long.MAX_VALUE;
            }
            
            // skip logins older than the selected time range
            if( currentTimeMillis - Objects.requireNonNull(timeRangeMillis.get(range)) > loginTime )
            {
                // Example: with sevenDays, a login 8 days before now is below now minus
                // 604,800,000 and skipped, while one 6 days before now is kept.
                continue;
            }
            
            // initiate table row
            TableData.TableCell<?>[] row;
            if( isSingleUserEntry )
            {
                // Sessions stored without a user id received a fresh id above, so they never match
                // the selected user.
                if( !Objects.equals( userId, entryUserId ) )
                {
                    continue;
                }
                // Each session of the selected user gets a fresh row, so every keep-latest check
                // below takes its first branch.
                row = new TableData.TableCell[headerData.size()];
            }
            else
            {
                // Summary mode reuses the user's row if one exists, merging this session into it.
                row = tableDataRows.get( entryUserId.toString() );
                if( row == null )
                {
                    row = new TableData.TableCell[headerData.size()];
                    tableDataRows.put( entryUserId.toString(), row );
                }
            }

            int columnStartIndex = 0;
            
            // set username value
            row[columnStartIndex] = new TableData.TableCell<String>( login );
            
            // update login count
            if( !isSingleUserEntry )
            {
                columnStartIndex++;
                // Login count: the first session sets 1 and each further session adds 1, so three
                // sessions of a user show 3.
                if( row[columnStartIndex] == null )
                {
                    row[columnStartIndex] = new TableData.TableCell<Integer>( 1 );
                }
                else
                {
                    row[columnStartIndex] = new TableData.TableCell<Integer>( (Integer)row[columnStartIndex].getKey() + 1 );
                }
            }

            // A new DateFormat is made per session, with medium date and short time style, using
            // the client's thread locale and time zone.
            DateFormat df = DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.SHORT, ClientLocale.getThreadLocale() );
            df.setTimeZone( ClientTimezone.getTimeZone() );
            // The login cell keeps the largest login time of the row; sessions at 08:00, 12:00 and
            // 09:00 leave 12:00.
            columnStartIndex++;
            
            // override login information with most recent login date of the user
            if( row[columnStartIndex] == null )
            {
                row[columnStartIndex] = new TableData.TableCell<Long>( loginTime, formatTime( loginTime, df ) );
            }
            else if( (Long)row[columnStartIndex].getKey() < loginTime )
            {
                row[columnStartIndex] = new TableData.TableCell<Long>( loginTime, formatTime( loginTime, df ) );
            }
            
            // The logout cell keeps the largest logout time; an open session's Long.MAX_VALUE
            // beats any real time, so a user with any open session shows as online.
            columnStartIndex++;
            // override logout information with most recent logout date of the user
            if( row[columnStartIndex] == null )
            {
                row[columnStartIndex] = new TableData.TableCell<Long>( logoutTime, formatTime( logoutTime, df ) );
            }
            else if( (Long)row[columnStartIndex].getKey() < logoutTime )
            {
                row[columnStartIndex] = new TableData.TableCell<Long>( logoutTime, formatTime( logoutTime, df ) );
            }
            
            // override host information with most recent host of the user
            columnStartIndex++;
            // The first session of a row sets the host. After that, index minus 2 is the login
            // cell, just raised to this session's time if it is the newest; equality means this
            // session holds the latest login, and on equal login times the later session in
            // iteration order wins.
            if( row[columnStartIndex] == null )
            {
                row[columnStartIndex] = new TableData.TableCell<String>( loginEntry.getHost() );
            }
            else if( ((Long)row[columnStartIndex - 2].getKey()) == loginTime )
            {
                row[columnStartIndex] = new TableData.TableCell<String>( loginEntry.getHost() );
            }

            // Single-user rows are appended at once; summary rows are appended after the loop from
            // the sorted map.
            if( isSingleUserEntry )
            {
                tableData.addRow( row );
            }
        }
        for( Map.Entry<String, TableData.TableCell<?>[]> entry : tableDataRows.entrySet() )
        {
            tableData.addRow( entry.getValue() );
        }

        // An empty session map, or a filter that excludes everything, yields a table with headers
        // and no rows.
        return tableData;
    }

}
