/*
 * Builds the login table from the session map that LoggedInUsersStatistic returns, narrowed by the
 * "users.id" and "users.logintime" filter settings. With no user filter, or the all-users group,
 * entries are merged into one row per user id holding the login count and the latest login, logout
 * and host. With one specific user, each matching session becomes its own row. A logout that is
 * missing, earlier than its login or in the future is stored as Long.MAX_VALUE and rendered as the
 * online text.
 */
package com.inet.shared.statistics.server.entries.users;

import com.inet.http.servlet.ClientLocale;
import com.inet.http.servlet.ClientTimezone;
import com.inet.id.GUID;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.table.StatisticsTable;
import com.inet.shared.statistics.api.table.TableData;
import com.inet.shared.statistics.api.table.TableData.ColumnType;
import com.inet.shared.statistics.api.table.TableData.TableCell;
import com.inet.shared.statistics.api.table.TableData.TableHeader;
import com.inet.shared.statistics.api.table.TableData.TableSort;
import com.inet.shared.statistics.server.entries.users.UsersStatisticEntry.LoginTimeFilter;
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
 * This Statistic Entry displays a table with the logins of the users: the login count, the last login and logout times and the host.
 *
 */
public class UserLoginTable extends StatisticsTable
{
  private LoggedInUsersStatistic    userStatistics;

  /**
   * Maximum age of a login for each time filter; any maps to Long.MAX_VALUE, so now minus it is
   * far below every non-negative login time and nothing is skipped.
   */
  private HashMap<LoginTimeFilter, Long> rangeMillis = new HashMap<UsersStatisticEntry.LoginTimeFilter, Long>()
                                                       {
                                                         {
                                                           put(LoginTimeFilter.any, Long.MAX_VALUE);
                                                           put(LoginTimeFilter.oneDay, TimeUnit.DAYS.toMillis(1));
                                                           put(LoginTimeFilter.threeDays, TimeUnit.DAYS.toMillis(3));
                                                           put(LoginTimeFilter.sevenDays, TimeUnit.DAYS.toMillis(7));
                                                           put(LoginTimeFilter.forteenDays, TimeUnit.DAYS.toMillis(14));
                                                           put(LoginTimeFilter.thirtyDays, TimeUnit.DAYS.toMillis(30));
                                                           put(LoginTimeFilter.ninetyDays, TimeUnit.DAYS.toMillis(90));
                                                         }
                                                       };

  /**
   * Create a new UserLoginTable
   * 
   * @param userStatistic reference to the LoggedInUsersStatistic which stores the logins of the users
   */
  public UserLoginTable(LoggedInUsersStatistic userStatistic)
  {
    this.userStatistics = userStatistic;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getTitle()
  {
    return StatisticsPlugin.MSG.getMsg("statistics.entry.users.table.title");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public @Nonnull String getExtensionName()
  {
    return "usersloggedin_table";
  }

  /**
   * simple tools for formatting the login time
   * 
   * @param time date long value
   * @param format the date format
   * @return the formatted time, or the online text for Long.MAX_VALUE
   */
  private String formatLoginTime(long time, @Nonnull DateFormat format)
  {
    // Long.MAX_VALUE is the marker getData sets for sessions that are still open.
    if (time == Long.MAX_VALUE)
    {
      return StatisticsPlugin.MSG.getMsg("statistics.entry.users.table.online");
    }

    return format.format(time);
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("rawtypes")
  @Override
  public TableData getData(Map<String, String> filterSettings)
  {
    UserManager um = UserManager.getInstance();
    // In summary mode the rows follow the iteration order of this map, since they are added
    // directly instead of through userRows.
    LinkedHashMap<String, UserStatisticDetails.Entry> sessions = (LinkedHashMap<String, UserStatisticDetails.Entry>)userStatistics.getUpdatedValue();

    GUID filterUserId = null;
    try
    {
      // A missing or malformed users.id leaves filterUserId null, and the full per-user table is
      // shown.
      filterUserId = GUID.valueOf(filterSettings.get("users.id"));
    }
    catch (Exception e1)
    {
      // filter user id is null,  don't care about this
    }        

    // Summary mode needs a parsed user id that is not the all-users group id.
    boolean showSummaryTableOnly = filterUserId != null && !filterUserId.equals(UsersAndGroups.GROUPID_ALLUSERS);

    //get range time
    LoginTimeFilter rangeKey = LoginTimeFilter.any;
    try
    {
      // A missing value (null) or an unknown name makes valueOf throw, which keeps the any range.
      rangeKey = LoginTimeFilter.valueOf(filterSettings.get("users.logintime"));
    }
    catch (Exception e)
    {
      // range key is any
    }
    // Read once so every entry is tested against the same range cutoff.
    long now = System.currentTimeMillis();

    List<TableHeader> headers = new ArrayList<TableHeader>();
    
    String headerName = showSummaryTableOnly ? StatisticsPlugin.MSG.getMsg("statistics.entry.users.table.header.loginname") : StatisticsPlugin.MSG.getMsg("statistics.entry.users.table.header.user");
    headers.add(new TableHeader(ColumnType.string, "header.loginname", headerName));
    if(!showSummaryTableOnly) {
      headers.add(new TableHeader(ColumnType.number, "header.logins", StatisticsPlugin.MSG.getMsg("statistics.entry.users.table.header.logins")));
    }

    // Aggregated rows hold the latest values of each user, hence the "last" prefix.
    String headerPrefix = showSummaryTableOnly ? "" : StatisticsPlugin.MSG.getMsg("statistics.entry.users.table.header.last") + " ";

    headers.add(new TableHeader(ColumnType.number, "header.login", headerPrefix + StatisticsPlugin.MSG.getMsg("statistics.entry.users.table.header.login")));
    headers.add(new TableHeader(ColumnType.number, "header.logout", headerPrefix + StatisticsPlugin.MSG.getMsg("statistics.entry.users.table.header.logout")));
    headers.add(new TableHeader(ColumnType.string, "header.host", headerPrefix + StatisticsPlugin.MSG.getMsg("statistics.entry.users.table.header.host")));

    TableData result = new TableData(headers.toArray(new TableHeader[headers.size()]));

    // These indices must match the header order: aggregated is name, logins, login, logout, host
    // (2, 3, 4); summary drops logins (1, 2, 3).
    int logoutIndex = 0;
    int loginIndex = 0;
    int hostIndex = 0;
    
    result.setSort(new TableSort("header.login", true));
    if(!showSummaryTableOnly) {
      loginIndex = 2;
      logoutIndex = loginIndex + 1;
      hostIndex = logoutIndex + 1;
    } else {
      loginIndex = 1;
      logoutIndex = loginIndex + 1;
      hostIndex = logoutIndex + 1;
    }
    // Keyed by the user id string, so aggregated rows come out ordered by that string, not by
    // display name.
    TreeMap<String, TableCell[]> userRows = new TreeMap<>();

    for (Map.Entry<String, UserStatisticDetails.Entry> entry : sessions.entrySet())
    {
      UserStatisticDetails.Entry loginData = entry.getValue();
      GUID userId = loginData.getUserId();
      String userName = loginData.getUsername();

      if (userId == null)
      {
        // A new random id per entry gives each session without a user id its own row, so such
        // sessions are never merged.
        userId = GUID.generateNew(); //fake Id in case of user id is not set. 
      }
      else
      {
        // A still existing account supplies its current display name; otherwise the name stored
        // with the session is kept.
        UserAccount user = um.getUserAccount(userId);
        if (user != null) //don't overwrite userName if user is already deleted
        {
          userName = user.getDisplayName();
        }
      }

      long loginTime = loginData.getLoginTime();
      long logoutTime = loginData.getLogoutTime();

      // Example: login 1000 with logout 0 is treated as online.
      if (logoutTime < loginTime || logoutTime > System.currentTimeMillis())
      {
        logoutTime = Long.MAX_VALUE;
      }
      // Example: with sevenDays and now at 10 days in millis, the cutoff is 3 days, so a login at
      // 2 days is skipped.
      if (now - Objects.requireNonNull(rangeMillis.get(rangeKey)) > loginTime)
      {
        //skip 
        continue;
      }
      TableCell[] row;

      // Summary rows are new for every matching entry and bypass userRows; they are added at the
      // end of this iteration.
      if(showSummaryTableOnly) {
        // userId is never null here, because of the fallback above.
        if(Objects.equals(filterUserId, userId)) {
          row = new TableCell[headers.size()];
        } else {
          continue;
        }
      } else {
        row = userRows.get(userId.toString());
        if (row == null)
        {
          row = new TableCell[headers.size()];
          userRows.put(userId.toString(), row);
        }
      }

      
      // In aggregated rows each entry overwrites the name, so the last entry of the user wins.
      row[0] = new TableCell(userName);
     
      if(!showSummaryTableOnly) {
        if (row[1] == null) {
          row[1] = new TableCell(1); //cnt logins
        } else {
          // The key of the count cell is the Integer stored by the previous entry.
          row[1] = new TableCell(( (int)row[1].getKey()) + 1); //cnt logins
        }
      }
      
      
      // Built per entry with the client's locale and time zone from the current request thread.
      DateFormat timeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, ClientLocale.getThreadLocale());
      timeFormat.setTimeZone(ClientTimezone.getTimeZone());
      if (row[loginIndex] == null)
      {
        row[loginIndex] = new TableCell(loginTime, formatLoginTime(loginTime, timeFormat)); //login time
      }
      else
      {
        // Keeps the latest login of the user.
        if ((long)row[loginIndex].getKey() < loginTime)
        {
          row[loginIndex] = new TableCell(loginTime, formatLoginTime(loginTime, timeFormat)); //login time
        }
      }
      if (row[logoutIndex] == null)
      {
        row[logoutIndex] = new TableCell(logoutTime, formatLoginTime(logoutTime, timeFormat)); //logout time
      }
      else
      {
        // Keeps the latest logout; Long.MAX_VALUE wins, so a user with any open session shows as
        // online.
        if ((long)row[logoutIndex].getKey() < logoutTime)
        {
          row[logoutIndex] = new TableCell(logoutTime, formatLoginTime(logoutTime, timeFormat)); //logout time
        }
      }
      if (row[hostIndex] == null)
      {
        row[hostIndex] = new TableCell(loginData.getHost()); //host
      }
      else
      {
        // The login cell was already updated for this entry, so the host is replaced only when
        // this entry holds the latest login time (or ties it).
        if ((long)row[loginIndex].getKey() == loginTime) {
          row[hostIndex] = new TableCell(loginData.getHost()); //host
        }
       
      }

      // A summary row is complete after one entry, so it is added right away.
      if(showSummaryTableOnly) {
        result.addRow(row);
      }
    }

    // Aggregated rows are added only after all entries are merged.
    for (Map.Entry<String, TableCell[]> entry : userRows.entrySet())
    {
      result.addRow(entry.getValue());
    }

    return result;
  }
}
