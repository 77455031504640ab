/*
 * Builds an hourly bar chart of user sessions from stored login records. getData reads the
 * recorded sessions and applies an optional user filter and login-time range. It books each
 * session into hour slots three ways: as a login, as active for the hours in between, and as a
 * logout. recordActivity and recordLogout update a shared per-hour bar-height map plus per-case
 * maps of user counts. Each hour then becomes a Serie point whose tooltip is built by
 * appendUserList; the points are sorted by time, flat runs are thinned, and the axes get a
 * pannable window around the data.
 */
package com.inet.shared.statistics.server.entries.users;

import com.inet.http.servlet.ClientLocale;
import com.inet.id.GUID;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.chart.ChartData;
import com.inet.shared.statistics.api.chart.StatisticChart;
import com.inet.shared.statistics.api.chart.options.Axis;
import com.inet.shared.statistics.api.chart.options.ChartOptions;
import com.inet.shared.statistics.api.chart.plots.Bars;
import com.inet.shared.statistics.api.chart.plots.Markers;
import com.inet.shared.statistics.api.chart.plots.Plot;
import com.inet.shared.statistics.api.chart.plots.Serie;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Chart to display the user logged in times.
 */
public class UsersLoggedInChart extends StatisticChart {

    /**
     * Supplies the recorded sessions through getUpdatedValue, read afresh on each getData call.
     */
    private UserStatistics source;

    /**
     * One hour in milliseconds. Dividing an epoch time by it gives the hour index used as the key
     * in every per-hour map, and multiplying turns an index back into the hour's start time.
     */
    private long hourMillis = 3600000;

    /**
     * @param source the stored statistic data.
     */
    public UsersLoggedInChart( UserStatistics source )
    {
        this.source = source;
    }

    @Override
    public String getExtensionName()
    {
        return "usersloggedin_chart";
    }

    @Override
    public String getTitle()
    {
        return StatisticsPlugin.MSG.getMsg("statistics.entry.users.chart.title");
    }

    /**
     * Recomputes the whole chart on each call. filterSettings may be null, and an unparsable user
     * id or time-range value is ignored, which leaves no user filter and the unrestricted range.
     */
    @Override
    public ChartData getData( Map<String, String> filterSettings )
    {
        Serie serie = new Serie();
        // Current time as an hour index, used as the reference point for the login-time cutoff.
        long nowHour = System.currentTimeMillis() / hourMillis;

        GUID filterUserId = null;
        UsersStatisticEntry.LoginTimeFilter timeRange = UsersStatisticEntry.LoginTimeFilter.any;
        if( filterSettings != null )
        {
            String filterUserIdS = filterSettings.get("users.id");
            if( filterUserIdS != null )
            {
                try
                {
                    filterUserId = GUID.valueOf(filterUserIdS);
                }
                catch( NumberFormatException e )
                {
                }
            }
            String range = filterSettings.get( "users.logintime" );
            if(range != null ) {
                try
                {
                    timeRange = UsersStatisticEntry.LoginTimeFilter.valueOf(range);
                }
                catch( IllegalArgumentException e )
                {
                }
            }
        }

        // The source maps GUIDs to sessions. Its iteration order does not matter here, because the
        // series is sorted by time afterwards.
        @SuppressWarnings("unchecked")
        LinkedHashMap<GUID, UserStatisticDetails.Entry> loginMap = (LinkedHashMap<GUID, UserStatisticDetails.Entry>)source.getUpdatedValue();

        // map mit summe der logins pro stunde
        HashMap<Long, Long> loginsPerHour = new HashMap<Long, Long>();
        // map mit allen usernamen
        HashMap<GUID, String> usernames = new HashMap<GUID, String>();

        // Per hour, how many sessions each user logged in, was active through, or logged out in.
        // These maps feed the three tooltip sections, while loginsPerHour holds the bar heights.
        HashMap<Long, HashMap<GUID, Integer>> caseLoggedIn = new HashMap<Long, HashMap<GUID, Integer>>();
        HashMap<Long, HashMap<GUID, Integer>> caseActive = new HashMap<Long, HashMap<GUID, Integer>>();
        HashMap<Long, HashMap<GUID, Integer>> caseLoggedOut = new HashMap<Long, HashMap<GUID, Integer>>();

        UserManager userManager = UserManager.getInstance();
        long fromDate = Long.MAX_VALUE;
        long toDate = 0;
        for( Map.Entry<GUID, UserStatisticDetails.Entry> entry : loginMap.entrySet() )
        {
            GUID idEntry = entry.getValue().getUserId();

            String username = entry.getValue().getUsername();

            // A record with a generated id can never equal a specific user filter, so it appears
            // only when no user or the all-users group is selected.
            if(idEntry==null)
            {
                // no user ID stored, use a unique placeholder ID
                idEntry = GUID.generateNew();
            }
            else
            {
                // For a known account, the current display name replaces the stored username; if
                // no account is found, the stored name stays.
                UserAccount account = userManager.getUserAccount(idEntry);
                if(account !=null)
                {
                    username = account.getDisplayName();
                }
            }

            if(timeRange != UsersStatisticEntry.LoginTimeFilter.any) {
                long cutoffHour = 0;
                switch( timeRange )
                {
                    case oneDay:
                        cutoffHour = nowHour-24;
                        break;
                    case threeDays:
                        cutoffHour = nowHour-72;
                        break;
                    case sevenDays:
                        cutoffHour = nowHour-168;
                        break;
                    case forteenDays:
                        cutoffHour = nowHour-336;
                        break;
                    case thirtyDays:
                        cutoffHour = nowHour-720;
                        break;
                    case ninetyDays:
                        cutoffHour = nowHour-2160;
                        break;
                    default:
                        // A cutoff of 0 keeps every entry, since hour indexes of real epoch times
                        // are positive.
                        cutoffHour = 0;
                        break;
                }

                // Only the login hour is checked. With sevenDays and nowHour 500000 the cutoff is
                // 499832, so a login in hour 499831 is dropped even if its logout falls inside the
                // range.
                long entryHour = entry.getValue().getLoginTime()/hourMillis;
                if( entryHour < cutoffHour )
                    continue;
            }

            // The axis bounds cover every session inside the time range, including those hidden by
            // the user filter, so choosing one user keeps the same span.
            fromDate = Math.min(fromDate, entry.getValue().getLoginTime());
            toDate = Math.max(toDate, entry.getValue().getLoginTime());
            if(entry.getValue().getLogoutTime()>0)
            {
                toDate = Math.max(toDate, entry.getValue().getLogoutTime());
            }

            if(filterUserId == null || filterUserId.equals( UsersAndGroups.GROUPID_ALLUSERS ) || Objects.equals( idEntry, filterUserId ) )
            {
                usernames.put(idEntry, username);

                // Epoch hour index of the login, the key for this session's login bucket.
                Long hour = entry.getValue().getLoginTime() / hourMillis;

                // logins
                recordActivity(loginsPerHour, caseLoggedIn, hour, idEntry);

                // aktive
                if( entry.getValue().getLogoutTime() > 0 )
                {
                    // Hours strictly between login and logout count as active. For example, a
                    // login in hour 100 and logout in hour 103 adds active sessions to hours 101
                    // and 102. A session without a positive logout time counts only in its login
                    // hour. The same-hour check uses longValue because == on two Long objects
                    // compares references.
                    Long logoutHour = entry.getValue().getLogoutTime() / hourMillis;
                    for( long i = hour + 1; i < logoutHour; i++ )
                    {
                        recordActivity(loginsPerHour, caseActive, i, idEntry);
                    }
                    // ausgeloggte
                    recordLogout(loginsPerHour, caseLoggedOut, logoutHour, idEntry, hour.longValue() == logoutHour.longValue());
                }
            }
        }

        // aus der map eine serien werden diese liste muss nachher noch sortiert
        // werden, da die map nicht sortiert ist
        for( Entry<Long, Long> entry : loginsPerHour.entrySet() )
        {
            // tooltip text for this hour
            DateFormat timeFormat = DateFormat.getTimeInstance( DateFormat.SHORT, ClientLocale.getThreadLocale() );
            StringBuilder html = new StringBuilder();
            // The tooltip starts with the hour's date and its start and end times, formatted in
            // the client's locale.
            html.append(StatisticsPlugin.MSG.getMsg("statistics.entry.users.details.timerange")).append( ": " ).append( DateFormat.getDateInstance( DateFormat.MEDIUM, ClientLocale.getThreadLocale() )
                    .format( new Date( entry.getKey() * hourMillis ) ) );
            html.append( " " ).append( timeFormat.format( new Date( entry.getKey() * hourMillis ) ) );
            html.append( " - " ).append( timeFormat.format( new Date( (entry.getKey() + 1) * hourMillis ) ) );

            appendUserList(StatisticsPlugin.MSG.getMsg("statistics.entry.users.details.loggedin"), usernames, caseLoggedIn, entry, html);
            appendUserList(StatisticsPlugin.MSG.getMsg("statistics.entry.users.details.active"), usernames, caseActive, entry, html);
            appendUserList(StatisticsPlugin.MSG.getMsg("statistics.entry.users.details.loggedout"), usernames, caseLoggedOut, entry, html);

            // Each point sits at the middle of its hour. For example, hour index 100 gives x =
            // 360000000 + 1800000 = 361800000, so a bar one hour wide covers exactly that hour.
            serie.addSerie( entry.getKey() * hourMillis + hourMillis / 2, entry.getValue(), html.length()==0? null : html.toString() );
        }

        // nun sortieren wir die serie nach datum
        Collections.sort( serie, new Comparator<Object[]>()
        {

            // Orders points by their x time; entries whose x is not a Long compare as equal.
            public int compare( Object[] o1, Object[] o2 )
            {
                if( o1[0] instanceof Long && o2[0] instanceof Long )
                    return ((Long)o1[0]).compareTo( (Long)o2[0] );
                return 0;
            }
        } );

        // Now remove bars that add no information, that should clear up the graph quite a bit
        // Mark each bar whose direct neighbours have the same value
        List<Integer> barsToRemove = new ArrayList<Integer>();
        // Interior points are scanned from the end backwards, so barsToRemove is filled in
        // descending order and removing one index never shifts another still to be removed. All
        // marking happens before any removal, so neighbours are compared as in the full series.
        // Hours 10 to 13 all with value 2 mark indices 1 and 2, leaving hours 10 and 13.
        for( int i = serie.size() - 2; i >= 1; i-- )
        {
            final Object[] before = serie.get( i - 1 );
            final Object[] entry = serie.get( i );
            final Object[] next = serie.get( i + 1 );

            // Dividing a mid-hour x by hourMillis recovers its hour index, so adjacent hours
            // differ by exactly one.
            final long beforeBar = (Long)before[0] / hourMillis;
            final long entryBar = (Long)entry[0] / hourMillis;
            final long afterBar = (Long)next[0] / hourMillis;

            final long beforeValue = (Long)before[1];
            final long entryValue = (Long)entry[1];
            final long afterValue = (Long)next[1];


            // Bars before and after have the same value
            if( entryValue != beforeValue || entryValue != afterValue )
            {
                continue;
            }

            // Bars before and after are directly neighbours to the left and right
            if( beforeBar != entryBar - 1 || afterBar != entryBar + 1 )
            {
                continue;
            }

            barsToRemove.add( i );
        }

        // Actually remove the marked bars
        for( Integer barIndex : barsToRemove )
        {
            serie.remove( barIndex.intValue() );
        }

        Axis yAxis = new Axis( Boolean.FALSE );
        yAxis.setTickDecimals( 0 );
        Axis xAxis = new Axis( Boolean.TRUE );
        xAxis.setTickFormat( Axis.TickFormat.time );

        // fromDate still at Long.MAX_VALUE means no session passed the time filter.
        if( fromDate > toDate )
        {
            // no login in the time range: the axis spans the current hour
            fromDate = toDate = System.currentTimeMillis();
        }
        // Panning reaches from two hours before the earliest login to one hour after the latest
        // login or logout.
        long pannableMillisStart = fromDate - hourMillis * 2;
        long pannableMillisEnd = toDate + hourMillis;
        xAxis.setMinPan(pannableMillisStart);
        xAxis.setMaxPan(pannableMillisEnd);  // One hour after the last entry
        xAxis.setMax( new Long( pannableMillisEnd ) );
        // The initial view shows at most the 168 hours before the pan end, clipped to the pan
        // start. For data spanning three hours, the view therefore starts at the pan start.
        xAxis.setMin( new Long( Math.max(pannableMillisEnd - hourMillis * 24 * 7, pannableMillisStart) ) );

        ChartOptions options = new ChartOptions();
        options.setxAxis( xAxis );
        options.setyAxis( yAxis );
        ChartData data = new ChartData( options );

        Plot plot = new Plot( serie );
        Bars bars = new Bars();
        // A width of one hour matches the mid-hour x positions, so neighbouring bars touch without
        // overlapping.
        bars.setBarWidth( hourMillis );
        plot.setBars(bars);
        plot.setMarkers(new Markers());
        data.addPlot(plot);

        return data;
    }

    /**
     * Appends one tooltip section for the given case map and hour: a header with the session
     * total, then one line per user in case-insensitive name order. The count is shown in
     * parentheses only when it is above one. Nothing is appended if the hour has no entry in this
     * case map, and a blank line separates the section from earlier text.
     */
    private void appendUserList( String caseLabel, HashMap<GUID, String> usernames, HashMap<Long, HashMap<GUID, Integer>> caseActive, Entry<Long, Long> entry, StringBuilder html )
    {
        HashMap<GUID, Integer> activeUsers = caseActive.get(entry.getKey());
        if(activeUsers !=null && !activeUsers.isEmpty())
        {
            StringBuilder activeList = new StringBuilder();
            int active = 0;
            Comparator<String> comparator = new Comparator<String>()
            {
                public int compare( String arg0, String arg1 )
                {
                    // Keys are GUID strings parsed back to look up names. A TreeMap treats a
                    // compare result of 0 as the same key, hence the tie-break on the id string.
                    int result = String.CASE_INSENSITIVE_ORDER
                            .compare( usernames.get( GUID.valueOf( arg0) ), usernames.get( GUID.valueOf( arg1 ) ) );
                    // different users with the same name must not be merged
                    return result != 0 ? result : arg0.compareTo( arg1 );
                }
            };
            // Nach den Usernamen sortieren
            TreeMap<String, Integer> sorted = new TreeMap<String, Integer>( comparator );
            for( Entry<GUID, Integer> activeUser : activeUsers.entrySet() )
            {
                sorted.put( activeUser.getKey().toString(), activeUser.getValue() );
            }

            for( Entry<String, Integer> activeUser : sorted.entrySet() )
            {
                activeList.append( "\n" );
                activeList.append( "- " );
                activeList.append( usernames.get( GUID.valueOf( activeUser.getKey()) ) );
                // The total sums per-user counts, so it counts sessions: a user with two sessions
                // in the hour adds 2.
                active += activeUser.getValue();
                if(activeUser.getValue() > 1)
                {
                    activeList.append( " (" ).append( activeUser.getValue() ).append( ")" );
                }
            }

            if(html.length()>0)
            {
                html.append("\n\n");
            }
            // The header is inserted in front of the lines only once the total is known.
            activeList.insert( 0, caseLabel+": " +  StatisticsPlugin.MSG.getMsg("statistics.entry.users.details.users", active, String.valueOf( active )) );
            html.append( activeList.toString() );
        }
    }

    /**
     * Counts the logout for the tooltip. The bar of the logout hour counts the session only if it
     * logged in in that hour. A missing bar at that hour becomes 0.
     */
    private void recordLogout( HashMap<Long, Long> loginsPerHour, HashMap<Long, HashMap<GUID, Integer>> caseLoggedOut, Long logoutHour, GUID idEntry, boolean sameHour )
    {
        // A logout never raises a bar height; it only creates a 0 bar for the logout hour if none
        // exists.
        Long hourCount = loginsPerHour.get( logoutHour );
        if( hourCount != null )
        {
            if(sameHour)
            {
                // The stored count is never negative, so this put keeps it unchanged. The
                // following hour gets a 0 bar if absent, so the bar drops back right after a
                // session that began and ended within one hour.
                loginsPerHour.put( logoutHour, Math.max( 0, hourCount.longValue() ) );
                if(loginsPerHour.get( logoutHour+1 )==null)
                {
                    loginsPerHour.put( logoutHour+1, 0l );
                }
            }
        }
        else
        {
            loginsPerHour.put( logoutHour, 0l );
        }
        // Increments this user's logout count for the hour, creating the hour's map on first use.
        HashMap<GUID, Integer> caseLogout = caseLoggedOut.get( logoutHour );
        if(caseLogout==null)
        {
            caseLogout = new HashMap<GUID, Integer>();
            caseLoggedOut.put( logoutHour, caseLogout );
        }
        Integer userCount = caseLogout.get( idEntry );
        int num = 0;
        if(userCount == null)
        {
            num = 1;
        }
        else
        {
            num = 1+userCount.intValue();
        }
        caseLogout.put( idEntry, num );
    }

    /**
     * Adds one session to the hour's bar height and one to the user's count in the given case map.
     * It also gives the previous hour a 0 bar if absent, so a run starts from zero. A first login
     * in hour 100 creates hour 99 with 0, while later activity in hour 101 leaves the existing
     * hour 100 untouched.
     */
    private void recordActivity( HashMap<Long, Long> loginsPerHour, HashMap<Long, HashMap<GUID, Integer>> caseActive, Long hour, GUID idEntry )
    {
        Long hourCount = loginsPerHour.get( hour);
        if( hourCount == null)
        {
            loginsPerHour.put(hour, 1l);
        }
        else
        {
            loginsPerHour.put(hour, hourCount+1);
        }

        HashMap<GUID, Integer> caseLogin = caseActive.get( hour );
        if(caseLogin==null)
        {
            caseLogin = new HashMap<GUID, Integer>();
            caseActive.put( hour, caseLogin );
        }
        Integer userCount = caseLogin.get( idEntry );
        int num = 0;
        if(userCount == null)
        {
            num = 1;
        }
        else
        {
            num = 1+userCount.intValue();
        }
        caseLogin.put( idEntry, num );
        if(loginsPerHour.get( hour-1 )==null)
        {
            loginsPerHour.put( hour-1, 0l );
        }
    }
}
