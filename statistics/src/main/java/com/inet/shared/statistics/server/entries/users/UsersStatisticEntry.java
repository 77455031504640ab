/*
 * Describes the users statistics entry: its name, the ids of the charts shown in its panel, and
 * two select filters. Their keys users.id and users.logintime are the ones
 * LoggedInUsersChart.getData reads. The user filter offers an all-users option followed by one
 * option per distinct display name found in the recorded sessions. The login-time filter offers
 * one option per LoginTimeFilter constant, defaulting to any.
 */
package com.inet.shared.statistics.server.entries.users;

import com.inet.id.GUID;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.StatisticsEntry;
import com.inet.shared.statistics.api.filter.Filter;
import com.inet.shared.statistics.api.filter.SelectFilter;
import com.inet.shared.statistics.server.entries.users.UserStatisticDetails.Entry;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;

/**
 * Shows information about how many users have logged in the system
 *
 */
public class UsersStatisticEntry implements StatisticsEntry
{

    /**
     * Filled through addContainerId and returned as this same list by getContainerIds and
     * getDataContainerIds, so changes made through either are seen by both.
     */
    private ArrayList<String> containerIds = new ArrayList<>();

    private LoggedInUsersStatistic loginStatistics;

    /**
     * Constructor of a UsersStatisticEntry
     * 
     * @param loginStatistics the collector for info about the logged in users
     */
    public UsersStatisticEntry( LoggedInUsersStatistic loginStatistics )
    {
        this.loginStatistics = loginStatistics;
    }

    /**
     * Add a containerId corresponding to a {@link com.inet.shared.statistics.api.chart.StatisticChart}, wich is
     * displayed in this entrie's content panel.
     * 
     * @param id the id of the chart
     */
    public void addContainerId( String id )
    {
        containerIds.add( id );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return StatisticsPlugin.MSG.getMsg( "statistics.entry.users" );
    }

    /**
     * Returns the ids of the charts displayed in this entry.
     * 
     * @return the container ids
     */
    public ArrayList<String> getContainerIds()
    {
        return containerIds;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getParentId()
    {
        // this entry does not have any subcategorys
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public @Nonnull String getExtensionName()
    {
        return "users";
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings( { "rawtypes", "unchecked" } )
    @Override
    public List<Filter> getFilters()
    {
        List<Filter> filters = new ArrayList<Filter>();

        List options = new ArrayList();
        // The all-users group id is the value the chart treats as no user restriction.
        options.add( new SelectFilter.LocalizedOption( UsersAndGroups.GROUPID_ALLUSERS.toString(),
                                          StatisticsPlugin.MSG.getMsg( "statistics.entry.users.filter.userid.allusers" ) ) );
        UserManager userman = UserManager.getInstance();

        // Keyed by display name ignoring case, so sessions whose names are equal or differ only in
        // case collapse to one option; the id from the last such session in map order wins.
        TreeMap<String, GUID> sortedNames = new TreeMap<String, GUID>( String.CASE_INSENSITIVE_ORDER );
        for( Map.Entry<String, Entry> entry : ( (LinkedHashMap<String, Entry>)loginStatistics.getUpdatedValue() ).entrySet() )
        {
            Entry userDetails = entry.getValue();
            GUID userId = userDetails.getUserId();
            String username = userDetails.getUsername();

            if( userId == null )
            {
                // Anonymous sessions get a new random id here, while the chart draws fresh ids of
                // its own, so selecting such an option matches no session in the chart.
                userId = GUID.generateNew();
                username = userDetails.getUsername();
            }
            else
            {
                UserAccount userAccount = userman.getUserAccount( userId );
                username = userAccount != null ? userAccount.getDisplayName() : username;
            }

            sortedNames.put( username, userId );

        }

        for( Map.Entry<String, GUID> entry : sortedNames.entrySet() )
        {
            options.add( new SelectFilter.LocalizedOption( entry.getValue().toString(), entry.getKey() ) );
        }
        filters.add( new SelectFilter( "users.id",
                                       StatisticsPlugin.MSG.getMsg( "statistics.entry.users.filter.userid" ), "",
                                       options ) );

        options = new ArrayList();
        for( LoginTimeFilter filterValue : LoginTimeFilter.values() )
        {
            // Option values are the constant names, which the chart turns back into constants with
            // valueOf; labels come from message keys ending in the same name.
            options.add( new SelectFilter.LocalizedOption( filterValue.name(),
                                              StatisticsPlugin.MSG.getMsg( "statistics.entry.users.filter.logintime."
                                                  + filterValue.name() ) ) );
        }
        filters.add( new SelectFilter( "users.logintime",
                                       StatisticsPlugin.MSG.getMsg( "statistics.entry.users.filter.logintime" ),
                                       LoginTimeFilter.any.name(), options ) );

        return filters;
    }

    /**
     * Declaration order sets the order of the login-time options; the chart maps each constant
     * other than any to a cutoff in hours, from 24 for oneDay to 2,160 for ninetyDays.
     */
    enum LoginTimeFilter
    {
        any, oneDay, threeDays, sevenDays, forteenDays, thirtyDays, ninetyDays
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List getDataContainerIds()
    {
        return getContainerIds();
    }
}
