package com.inet.shared.statistics.server.entries.users;

import com.inet.authentication.LoginListener;
import com.inet.authentication.LoginProcessor;
import com.inet.http.servlet.SessionStore;
import com.inet.lib.json.Json;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.StatisticsMemory;
import com.inet.shared.statistics.server.entries.users.UserStatisticDetails.Entry;
import com.inet.usersandgroups.api.user.UserAccount;

import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.HttpSessionEvent;
import jakarta.servlet.http.HttpSessionListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class that records if a user is logged in.
 *
 */
public class LoggedInUsersStatistic extends StatisticsMemory implements LoginListener, HttpSessionListener
{

    /**
     * Upper bound on the entries kept after a persisting update; the oldest ones are cut first.
     */
    private final int maxSize;

    private LinkedHashMap<String, Entry> loggedInSessions = new LinkedHashMap<String, Entry>();

    private boolean cleanupDone = false;

    /**
     * Seconds from HttpSession.getMaxInactiveInterval of the latest created session.
     * closeOpenEntries does nothing while this still holds its initial -45.
     */
    private int sessionTimeout = -45;

    public LoggedInUsersStatistic()
    {
        this( 20000 );
    }

    /**
     * @param maxSize the maximum number of login entries to keep
     */
    LoggedInUsersStatistic( int maxSize )
    {
        this.maxSize = maxSize;
    }

    /**
     * Userlogged in is used to record the login of a user and is called by the login processor framework.
     * 
     * @param user user authenticated user
     * @param loginProcessor login processor to get the current session id and other request values
     */
    public void userLoggedIn( @Nonnull UserAccount user, @Nonnull LoginProcessor loginProcessor )
    {
        // Without an existing session nothing is recorded.
        HttpSession session = SessionStore.getHttpSession( false );
        if( session == null )
        {
            return;
        }
        synchronized( loggedInSessions )
        {
            Entry entry = loggedInSessions.get( session.getId() );

            // An entry exists only if sessionCreated saw this session; the login just attaches the
            // user to it.
            if( entry != null )
            {
                entry.setUserId( loginProcessor.getUserAccountID() );
                entry.setUsername( loginProcessor.getLoginID() );
            }
        }
    }

    /**
     * Gives stored entries without a logout time one: the login time plus the session timeout, or
     * now when the timeout is 0 or negative. Example: login at 1,000,000 ms with a timeout of 1800
     * s gives 2,800,000 ms. Once a persisting update has set cleanupDone, this does nothing.
     * Returns whether it ran.
     */
    private boolean closeOpenEntries( LinkedHashMap<String, Entry> data )
    {
        if( !cleanupDone && sessionTimeout != -45 )
        {
            for( Map.Entry<String, Entry> entry : data.entrySet() )
            {
                if( entry.getValue().getLogoutTime() == 0 )
                {
                    entry.getValue()
                         .setLogoutTime( sessionTimeout <= 0 ? System.currentTimeMillis() : entry.getValue()
                                                                                                 .getLoginTime()
                             + sessionTimeout * 1000 );
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Merges the given entries with the current sessions.
     * 
     * @param entries the stored entries, can be null
     * @param appendTimeStamp true to mark the still active sessions as ended
     * @param persist true if the data will be persisted
     * @return the merged entries
     */
    @SuppressWarnings({ "synthetic-access", "unchecked" })
    public LinkedHashMap<String, Entry> updateEntries( @Nullable LinkedHashMap<String, Entry> entries,
                                                       boolean appendTimeStamp, boolean persist )
    {
        // Shallow copy: the Entry objects are shared with the given map and, after putAll, with
        // loggedInSessions, so setting logout times below changes them too.
        LinkedHashMap<String, Entry> newEntries = entries == null ? new LinkedHashMap<>(0)
                                                                  : new LinkedHashMap<>( entries );

        // Make sure active users are still included
        synchronized( loggedInSessions )
        {
            // Runs before the live sessions are merged in, so it only closes entries that came
            // from storage.
            if( closeOpenEntries( newEntries ) && persist )
            {
                // Closing entries is done only during persist
                cleanupDone = true;
            }

            // Removing first gives live sessions the newest positions in the insertion order, so
            // the size cut below drops them last.
            newEntries.entrySet().removeIf( entry -> loggedInSessions.containsKey( entry.getKey() ) );
            newEntries.putAll( loggedInSessions );

            // Ended sessions leave the live map only after they were copied into newEntries, so
            // they are persisted once.
            if( persist )
            {
                // remove all entries which are not logged in
                loggedInSessions.entrySet().removeIf( entry -> entry.getValue().getLogoutTime() > 0 );
            }

            if( appendTimeStamp )
            {
                // for stop shutdown mark the still active session as ending
                for( Map.Entry<String, Entry> entry : newEntries.entrySet() )
                {
                    if( entry.getValue().getLogoutTime() == 0 )
                    {
                        entry.getValue().setLogoutTime( System.currentTimeMillis() );
                    }
                }
            }

            // The L suffixes keep the product in long: 100 days are 8,640,000,000 ms, beyond the
            // int range.
            if( persist || appendTimeStamp )
            {
                // remove all entries older then 100 days
                long timeframe = System.currentTimeMillis() - 100L * 24L * 60L * 60L * 1000L;
                newEntries.entrySet().removeIf( entry -> entry.getValue().getLoginTime() < timeframe );
                int newSize = newEntries.size();

                if( newSize > maxSize )
                {
                    newSize -= maxSize;

                    // cut off the oldest entries above the maximum size
                    // as the map have a defined iteration order the older entries are first
                    Iterator<Map.Entry<String, Entry>> it = newEntries.entrySet().iterator();
                    // Removes the first newSize entries. With 20,003 entries and maxSize 20,000,
                    // three go; the fourth next() finds newSize at 0 and stops. A null entry is
                    // removed without being counted.
                    while( it.hasNext() && ( it.next() == null || newSize-- > 0 ) )
                    {
                        it.remove();
                    }
                }
            }
            if( persist )
            {
                StatisticsPlugin.LOGGER.debug( String.format( "LoggedInUsers: %d items", newEntries.size() ) );
            }
        }

        return newEntries;
    }

    /**
     * Parses the entries from the given JSON data.
     * 
     * @param data the JSON data
     * @return the entries by session id
     */
    @SuppressWarnings( "unchecked" )
    public LinkedHashMap<String, Entry> parseEntries( String data )
    {
        // data must not be null. A top-level JSON array is the older list form; it is keyed by
        // session id, and a later duplicate id replaces the earlier one.
        if( data.startsWith( "[" ) )
        {
            ArrayList<Entry> entries = new Json().fromJson( data, ArrayList.class, Entry.class );
            LinkedHashMap<String, Entry> map = new LinkedHashMap<>();

            // transform legacy list
            if( entries != null )
            {
                entries.stream().forEach( entry -> map.put( entry.getSessionId(), entry ) );
            }
            return map;
        }
        return new Json().fromJson( data, LinkedHashMap.class, String.class, Entry.class );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getKey()
    {
        return "LoggedInUsers";
    }

    @Override
    public void sessionCreated( HttpSessionEvent se )
    {
        HttpSession session = se.getSession();
        // Every new session overwrites the timeout, so closeOpenEntries uses the value of the
        // latest one.
        sessionTimeout = session.getMaxInactiveInterval();
        String sessionID = session.getId();
        String remoteAdr = SessionStore.getRemoteAddr();

        synchronized( loggedInSessions )
        {

            // The login time is the session creation time; the user is attached later by
            // userLoggedIn.
            loggedInSessions.put( sessionID, new Entry( sessionID, System.currentTimeMillis(), remoteAdr ) );
        }
    }

    @Override
    public void sessionDestroyed( HttpSessionEvent se )
    {
        String id = se.getSession().getId();

        synchronized( loggedInSessions )
        {
            // The entry stays, now with a logout time, so the next persisting update still stores
            // it.
            Entry entry = loggedInSessions.get( id );
            if( entry != null )
            {
                entry.setLogoutTime( System.currentTimeMillis() );
            }
        }
    }

    @Override
    public Serializable fromJson( String data )
    {
        return parseEntries( data );
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings( "unchecked" )
    @Override
    public Serializable update( @Nullable Serializable entries, boolean appendTimeStamp, boolean close )
    {
        // close is passed on as persist.
        return updateEntries( (LinkedHashMap<String, Entry>)entries, appendTimeStamp, close );
    }
}
