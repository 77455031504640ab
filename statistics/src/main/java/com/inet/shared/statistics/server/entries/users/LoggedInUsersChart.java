/*
 * Builds an hourly bar chart of sessions from the session map that LoggedInUsersStatistic
 * supplies. getData reads the optional user and login-time filters, walks each session, and
 * through recordLogin and recordLogout counts it into hour buckets (epoch millis divided by
 * bucketMillis). Alongside the counts it keeps per-hour, per-user tallies for logins, for the
 * hours in between and for logouts. Each bucket becomes one point whose tooltip appendSection
 * assembles from those tallies. The points are then sorted by time and runs of equal values are
 * thinned, and the x axis is sized from the earliest login and the latest login or logout seen.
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
import com.inet.shared.statistics.server.entries.users.UserStatisticDetails.Entry;
import com.inet.shared.statistics.server.entries.users.UsersStatisticEntry.LoginTimeFilter;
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
import java.util.Objects;
import java.util.TreeMap;

import javax.annotation.Nonnull;

/**
 * chart of user statistics
 *
 */
public class LoggedInUsersChart extends StatisticChart
{

    /**
     * one entry contains one hour
     */
    private long bucketMillis = 60 * 60 * 1000;

    /**
     * Read through getUpdatedValue on every getData call; the result is cast to a LinkedHashMap
     * from session id to Entry, so it must have that type.
     */
    private LoggedInUsersStatistic loginStatistics;

    /**
     * @param loginStatistics the collector for the user login information
     */
    public LoggedInUsersChart( LoggedInUsersStatistic loginStatistics )
    {
        this.loginStatistics = loginStatistics;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public @Nonnull String getExtensionName()
    {
        return "usersloggedin_chart";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle()
    {
        return StatisticsPlugin.MSG.getMsg( "statistics.entry.users.chart.title" );
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings( { "synthetic-access", "unchecked" } )
    @Override
    public ChartData getData( Map<String, String> filter )
    {
        // Collects one point per hour bucket; each point is an Object[] whose index 0 is the x
        // value in millis and index 1 the count, as the sort and the thinning below read it.
        Serie serie = new Serie();
        // Index of the current hour since the epoch, e.g. 1,700,000,000,000 ms / 3,600,000 =
        // 472,222; login-time cutoffs are counted back from it in hours.
        long currentBucket = System.currentTimeMillis() / bucketMillis;

        GUID userIdFilter = null;
        LoginTimeFilter loginTimeFilter = LoginTimeFilter.any;
        if( filter != null )
        {
            String userIdString = filter.get( "users.id" );
            if( userIdString != null )
            {
                try
                {
                    // A string that GUID.valueOf rejects with NumberFormatException leaves
                    // userIdFilter null, so every user is shown.
                    userIdFilter = GUID.valueOf( userIdString );
                }
                catch( NumberFormatException e )
                {
                    // if user id can not be parsed show all users
                }
            }
            String loginTimeFilterString = filter.get( "users.logintime" );
            if( loginTimeFilterString != null )
            {
                try
                {
                    // An unknown name leaves the filter at any, which disables the time cutoff.
                    loginTimeFilter = LoginTimeFilter.valueOf( loginTimeFilterString );
                }
                catch( IllegalArgumentException e )
                {
                    // no filter
                }
            }
        }

        LinkedHashMap<String, Entry> sessions = (LinkedHashMap<String, Entry>)loginStatistics.getUpdatedValue();
        // data maps a bucket to the value plotted for it; users maps each id to the name shown in
        // tooltips; login, isActive and logout map a bucket to per-user session counts for the
        // three tooltip sections.
        HashMap<Long, Long> data = new HashMap<>();
        HashMap<GUID, String> users = new HashMap<>();
        HashMap<Long, HashMap<GUID, Integer>> login = new HashMap<>();
        HashMap<Long, HashMap<GUID, Integer>> isActive = new HashMap<>();
        HashMap<Long, HashMap<GUID, Integer>> logout = new HashMap<>();
        UserManager manager = UserManager.getInstance();

        // Starts inverted so that the check before the axis setup can tell whether any session
        // passed the time filter.
        long minLoginTime = Long.MAX_VALUE;
        long logoutTimeRange = 0;
        for( Map.Entry<String, Entry> entry : sessions.entrySet() )
        {
            GUID userId = entry.getValue().getUserId();
            String username = entry.getValue().getUsername();

            if( userId == null )
            {
                // Sessions without a user id get a fresh random id, so each anonymous session is
                // listed as its own user and never equals a specific user filter.
                userId = GUID.generateNew();
            }
            else
            {
                UserAccount userAccount = manager.getUserAccount( userId );
                username = userAccount != null ? userAccount.getDisplayName() : username;
            }

            // Filter by max time
            if( loginTimeFilter != LoginTimeFilter.any )
            {
                long cutoffBucket = 0;
                switch( loginTimeFilter )
                {
                    case oneDay:
                        // Example for oneDay: current bucket 472,222 gives a cutoff of 472,198, so
                        // a login in bucket 472,197 is skipped while one in 472,198 is kept.
                        cutoffBucket = currentBucket - 24;
                        break;
                    case threeDays:
                        cutoffBucket = currentBucket - 3 * 24;
                        break;
                    case sevenDays:
                        cutoffBucket = currentBucket - 7 * 24;
                        break;
                    case forteenDays:
                        cutoffBucket = currentBucket - 14 * 24;
                        break;
                    case thirtyDays:
                        cutoffBucket = currentBucket - 30 * 24;
                        break;
                    case ninetyDays:
                        cutoffBucket = currentBucket - 90 * 24;
                        break;
                    case any:
                    default:
                        break;
                }

                if( entry.getValue().getLoginTime() / bucketMillis < cutoffBucket )
                {
                    // outside filter range
                    continue;
                }
            }

            // The axis range is taken before the user filter, so it spans all sessions within the
            // time range even when only one user is shown.
            minLoginTime = Math.min( minLoginTime, entry.getValue().getLoginTime() );
            logoutTimeRange = Math.max( logoutTimeRange, entry.getValue().getLoginTime() );
            if( entry.getValue().getLogoutTime() > 0 )
            {
                logoutTimeRange = Math.max( logoutTimeRange, entry.getValue().getLogoutTime() );
            }

            // user filter
            if( userIdFilter != null && !userIdFilter.equals( UsersAndGroups.GROUPID_ALLUSERS )
                && !Objects.equals( userId, userIdFilter ) )
            {
                // outside filter range
                continue;
            }

            users.put( userId, username );

            // A session counts once in its login hour and once in each hour strictly between login
            // and logout; its logout hour is handled by recordLogout, e.g. login 10:15 and logout
            // 13:40 count at 10, 11 and 12 and list a logout at 13. A session with no logout time
            // counts only in its login hour.
            Long fromHours = entry.getValue().getLoginTime() / bucketMillis;
            recordLogin( data, login, fromHours, userId );

            if( entry.getValue().getLogoutTime() > 0 )
            {
                Long toHours = entry.getValue().getLogoutTime() / bucketMillis;
                for( long i = fromHours + 1; i < toHours; i++ )
                {
                    recordLogin( data, isActive, i, userId );
                }
                // When login and logout share an hour, the session was already counted by the
                // recordLogin call above and recordLogout adds a zero point for the following
                // hour.
                recordLogout( data, logout, toHours, userId, fromHours.longValue() == toHours.longValue() );
            }
        }

        StringBuilder buffer;
        for( Map.Entry<Long, Long> entry : data.entrySet() )
        {
            // Formatters follow the locale of the current request thread.
            DateFormat timeFormatter = DateFormat.getTimeInstance( DateFormat.SHORT,
                                                                   ClientLocale.getThreadLocale() );
            buffer = new StringBuilder();
            // Every tooltip starts with the bucket's date and hour range, e.g. 10:00 - 11:00, so
            // buffer is not empty when the sections are appended.
            buffer.append( StatisticsPlugin.MSG.getMsg( "statistics.entry.users.details.timerange" ) ).append( ": " )
                  .append( DateFormat.getDateInstance( DateFormat.MEDIUM, ClientLocale.getThreadLocale() )
                                     .format( new Date( entry.getKey() * bucketMillis ) ) );
            buffer.append( " " ).append( timeFormatter.format( new Date( entry.getKey() * bucketMillis ) ) );
            buffer.append( " - " )
                  .append( timeFormatter.format( new Date( ( entry.getKey() + 1 ) * bucketMillis ) ) );

            appendSection( StatisticsPlugin.MSG.getMsg( "statistics.entry.users.details.loggedin" ), users, login,
                           entry, buffer );
            appendSection( StatisticsPlugin.MSG.getMsg( "statistics.entry.users.details.active" ), users, isActive,
                           entry, buffer );
            appendSection( StatisticsPlugin.MSG.getMsg( "statistics.entry.users.details.loggedout" ), users, logout,
                           entry, buffer );
            // The x value is the middle of the hour, e.g. bucket 472,222 gives 472,222 × 3,600,000
            // + 1,800,000, so a bar one bucket wide covers exactly that hour.
            serie.addSerie( entry.getKey() * bucketMillis + bucketMillis / 2, entry.getValue(),
                            buffer.length() == 0 ? null : buffer.toString() );
        }
        // data is a HashMap, so points arrive unordered and must be sorted by x before neighbours
        // can be compared.
        Collections.sort( serie, new Comparator<Object[]>()
        {

            public int compareByTime( Object[] o1, Object[] o2 )
            {
                if( ( o1[0] instanceof Long ) && ( o2[0] instanceof Long ) )
                {
                    return ( (Long)o1[0] ).compareTo( (Long)o2[0] );
                }
                return 0;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public int compare( Object[] o1, Object[] o2 )
            {
                return compareByTime( o1, o2 );
            }
        } );

        // remove points which have the same value as their direct neighbours
        List<Integer> toRemove = new ArrayList<Integer>();
        // ignore first and last element as they do not have a neighbour on both sides
        for( int i = serie.size() - 2; i >= 1; --i )
        {
            Object[] entryLeft = serie.get( i - 1 );
            Object[] entry = serie.get( i );
            Object[] entryRight = serie.get( i + 1 );

            long left = (Long)entryLeft[0] / bucketMillis;
            long middle = (Long)entry[0] / bucketMillis;
            long right = (Long)entryRight[0] / bucketMillis;
            long leftValue = (Long)entryLeft[1];
            long middleValue = (Long)entry[1];
            long rightValue = (Long)entryRight[1];

            // A point is dropped only if both neighbours lie in the directly adjacent hours and
            // carry the same count; dividing a mid-hour x by bucketMillis gives back its bucket
            // index. Decisions use the unthinned list, so equal values in buckets 10 to 14 lose
            // 11, 12 and 13.
            if( middleValue == leftValue && middleValue == rightValue && left == middle - 1 && right == middle + 1 )
            {
                toRemove.add( Integer.valueOf( i ) );
            }
        }
        // toRemove holds indices in descending order, so each removal leaves the indices still to
        // be removed unchanged.
        for( Integer element : toRemove )
        {
            serie.remove( element.intValue() );
        }

        Axis axisY = new Axis( false );
        // Counts are whole numbers, so the y axis shows no decimals.
        axisY.setTickDecimals( 0 );

        Axis axisX = new Axis( true );
        axisX.setTickFormat( Axis.TickFormat.time );

        if( minLoginTime > logoutTimeRange )
        {
            // no session in the time range: the axis spans the current hour
            minLoginTime = logoutTimeRange = System.currentTimeMillis();
        }
        // Pads the range by two hours before the earliest login and one hour after the latest time
        // seen.
        long startMillis = minLoginTime - bucketMillis * 2;
        long endMillis = logoutTimeRange + bucketMillis;

        axisX.setMinPan( startMillis );
        axisX.setMaxPan( endMillis );
        axisX.setMax( endMillis );
        // The initial view shows at most the last seven days of the range, e.g. data spanning 30
        // days opens at endMillis minus 168 hours, while panning reaches the full range.
        axisX.setMin( Math.max( endMillis - bucketMillis * 24 * 7, startMillis ) );

        ChartOptions chartOptions = new ChartOptions();
        chartOptions.setxAxis( axisX );
        chartOptions.setyAxis( axisY );

        ChartData chartData = new ChartData( chartOptions );
        Plot dataPlot = new Plot( serie );
        Bars bars = new Bars();
        // Bars are one bucket wide, matching the mid-hour x values.
        bars.setBarWidth( bucketMillis );
        dataPlot.setBars( bars );

        Markers markers = new Markers();
        dataPlot.setMarkers( markers );

        chartData.addPlot( dataPlot );

        return chartData;
    }

    /**
     * Appends one tooltip section for the bucket in entry, or nothing if log has no records for
     * that bucket.
     */
    private void appendSection( final String type, HashMap<GUID, String> userIdToName,
                                HashMap<Long, HashMap<GUID, Integer>> log, Map.Entry<Long, Long> entry,
                                StringBuilder buffer )
    {
        HashMap<GUID, Integer> times = log.get( entry.getKey() );
        if( times == null || times.isEmpty() )
        {
            return;
        }

        StringBuilder entryBuffer = new StringBuilder();
        Comparator<String> stringComparator = new Comparator<String>()
        {

            public int compareUserNames( String o1, String o2 )
            {
                // Keys are GUID strings ordered by case-insensitive display name; each id must map
                // to a non-null name in userIdToName, or requireNonNull throws.
                int result = String.CASE_INSENSITIVE_ORDER.compare( Objects.requireNonNull( userIdToName.get( GUID.valueOf( o1 ) ) ),
                                                              Objects.requireNonNull( userIdToName.get( GUID.valueOf( o2 ) ) ) );
                // different users with the same name must not be merged
                return result != 0 ? result : o1.compareTo( o2 );
            }

            @Override
            public int compare( String o1, String o2 )
            {
                return compareUserNames( o1, o2 );
            }
        };

        int total = 0;
        // Keyed by GUID string with the comparator above, so users are listed sorted by name.
        TreeMap<String, Integer> loginUsers = new TreeMap<String, Integer>( stringComparator );
        for( Map.Entry<GUID, Integer> e : times.entrySet() )
        {
            loginUsers.put( e.getKey().toString(), e.getValue() );
        }
        for( Map.Entry<String, Integer> loginUser : loginUsers.entrySet() )
        {
            entryBuffer.append( "\n" );
            entryBuffer.append( "- " );
            entryBuffer.append( userIdToName.get( GUID.valueOf( loginUser.getKey() ) ) );
            total += loginUser.getValue();
            // A count above one means several sessions of that user fall into this bucket, e.g.
            // two logins in the same hour show as name (2).
            if( loginUser.getValue() > 1 )
            {
                entryBuffer.append( " (" ).append( loginUser.getValue() ).append( ")" );
            }
        }
        // Sections are separated from the preceding text by a blank line.
        if( buffer.length() > 0 )
        {
            buffer.append( "\n\n" );
        }
        // The heading is prefixed after the loop because it needs total, the sum of all counts,
        // e.g. counts 2 and 1 give 3.
        entryBuffer.insert( 0,
                            type + ": "
                                + StatisticsPlugin.MSG.getMsg( "statistics.entry.users.details.users", total,
                                                               String.valueOf( total ) ) );
        buffer.append( entryBuffer.toString() );
    }

    /**
     * Records a session in its logout bucket. The session is not counted there unless it logged in
     * in that hour, and a bucket not yet present gets 0 so the logout hour still shows as a point.
     */
    private void recordLogout( HashMap<Long, Long> data, HashMap<Long, HashMap<GUID, Integer>> logoutData,
                               Long hours, GUID userId, boolean sameHour )
    {
        Long bucketCount = data.get( hours );
        if( bucketCount != null )
        {
            // A session that logged in during this same hour was already counted here by
            // recordLogin; a zero point for the next hour makes the bar drop back after it.
            if( sameHour )
            {
                data.put( hours, Math.max( 0, bucketCount ) );
                if( data.get( hours + 1 ) == null )
                {
                    data.put( hours + 1, Long.valueOf( 0 ) );
                }
            }
        }
        else
        {
            // Example: login 10:15 and logout 11:05 leave bucket 11 without a count if no other
            // session counted it, so it gets 0 here while the user is still listed as logged out
            // at 11.
            data.put( hours, Long.valueOf( 0 ) );
        }

        // The per-user count is raised even when the plotted value is not, so the tooltip lists
        // every logout in this hour.
        HashMap<GUID, Integer> userLogin = logoutData.get( hours );
        if( userLogin == null )
        {
            userLogin = new HashMap<>();
            logoutData.put( hours, userLogin );
        }
        Integer userCount = userLogin.get( userId );
        if( userCount == null )
        {
            userCount = Integer.valueOf( 1 );
        }
        else
        {
            userCount = Integer.valueOf( userCount.intValue() + 1 );
        }
        userLogin.put( userId, userCount );
    }

    /**
     * Adds one session to the bucket's plotted value and to the user's count in loginData, which
     * is either the login map or the in-between map.
     */
    private void recordLogin( HashMap<Long, Long> data, HashMap<Long, HashMap<GUID, Integer>> loginData, Long hours,
                              GUID userId )
    {
        Long bucketCount = data.get( hours );
        if( bucketCount == null )
        {
            data.put( hours, Long.valueOf( 1 ) );
        }
        else
        {
            data.put( hours, bucketCount + 1 );
        }

        HashMap<GUID, Integer> userLogin = loginData.get( hours );
        if( userLogin == null )
        {
            userLogin = new HashMap<>();
            loginData.put( hours, userLogin );
        }
        Integer userCount = userLogin.get( userId );
        if( userCount == null )
        {
            userLogin.put( userId, Integer.valueOf( 1 ) );
        }
        else
        {
            userLogin.put( userId, Integer.valueOf( userCount.intValue() + 1 ) );
        }

        // A zero point is added for the previous hour only if that hour has no value, so a bar
        // rising from nothing starts at a visible 0 and existing counts are not overwritten.
        if( data.get( hours - 1 ) == null )
        {
            data.put( hours - 1, Long.valueOf( 0 ) );
        }
    }

}
