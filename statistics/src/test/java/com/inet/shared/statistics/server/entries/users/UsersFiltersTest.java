/*
 * Runs the logged-in users chart and the login table through the users.id and users.logintime
 * filter keys over three fixed sessions. Two users named ann, with different ids, signed in a
 * minute ago and are still signed in (logout 0); carl signed in ten days ago for one second.
 * chart() keeps the tooltips of bars with a non-zero count. tableKeys() turns the table into JSON
 * and reads back the key of each cell, row by row. A separate test builds its own sessions around
 * an hour boundary to check the hourly count.
 */
package com.inet.shared.statistics.server.entries.users;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.shared.statistics.server.entries.users.UserStatisticDetails.Entry;

/**
 * The users and login-time filters of the users chart and table, and users of the same name counted apart.
 */
public class UsersFiltersTest {

    /**
     * Read once when the class loads, so every session time and filter window in these tests is
     * measured from the same instant.
     */
    private static final long NOW = System.currentTimeMillis();

    private static final GUID ANN1 = GUID.generateNew(), ANN2 = GUID.generateNew(), CARL = GUID.generateNew();

    /**
     * A LinkedHashMap rebuilt on each call keeps the sessions in the order s1, s2, s3.
     */
    private static final LoggedInUsersStatistic SESSIONS = new LoggedInUsersStatistic() {
        @Override
        public Serializable getUpdatedValue() {
            LinkedHashMap<String, Entry> map = new LinkedHashMap<>();
            add( map, "s1", ANN1, "ann", NOW - 60_000, 0 );
            add( map, "s2", ANN2, "ann", NOW - 60_000, 0 );
            // 10 * 86_400_000 ms is ten days; carl's logout comes 1000 ms after his login.
            add( map, "s3", CARL, "carl", NOW - 10 * 86_400_000L, NOW - 10 * 86_400_000L + 1000 );
            return map;
        }
    };

    /**
     * The host is "host-" plus the session id, so s3 gives "host-s3", the value checked in the
     * table test.
     */
    private static void add( Map<String, Entry> map, String id, GUID user, String name, long login, long logout ) {
        Entry entry = new Entry( id, login, "host-" + id );
        entry.setUserId( user );
        entry.setUsername( name );
        entry.setLogoutTime( logout );
        map.put( id, entry );
    }

    /** @return the tooltips of the bars with a value */
    private static List<String> chart( String userId, String loginTime ) {
        Map<String, String> filter = Map.of( "users.id", userId, "users.logintime", loginTime );
        List<Object[]> serie = new LoggedInUsersChart( SESSIONS ).getData( filter ).getPlots().get( 0 ).getData();
        // Each point is an array: p[0] the time, p[1] the count as a Long, p[2] the tooltip.
        return serie.stream().filter( p -> (Long)p[1] > 0 ).map( p -> (String)p[2] ).toList();
    }

    @SuppressWarnings( "unchecked" )
    private static List<List<Object>> tableKeys( String userId, String loginTime ) {
        Object table = new UserLoginTable( SESSIONS ).getData( Map.of( "users.id", userId, "users.logintime", loginTime ) );
        // Json writes the table and Gson reads it back as plain maps; "rows" is a list of rows,
        // each a list of cells.
        List<List<Map<String, Object>>> rows = (List<List<Map<String, Object>>>)new Gson().fromJson( new Json().toJson( table ), Map.class ).get( "rows" );
        return rows.stream().map( r -> r.stream().map( c -> c.get( "key" ) ).toList() ).toList();
    }

    @Test
    public void chartFilters() {
        // With "any" there are two bars: carl's ten days ago first, then the recent one.
        List<String> all = chart( "", "any" );
        assertEquals( 2, all.size(), all.toString() );
        String recent = all.get( 1 );
        // two users named ann are two users, not one
        assertEquals( 2, recent.split( "\n- ann", -1 ).length - 1, recent );
        assertEquals( true, all.get( 0 ).contains( "- carl" ) );
        // carl's session lies ten days back, outside the seven-day window.
        assertEquals( List.of(), chart( "", "sevenDays" ).stream().filter( t -> t.contains( "carl" ) ).toList() );
        List<String> carl = chart( CARL.toString(), "any" );
        assertEquals( true, carl.stream().allMatch( t -> t.contains( "carl" ) && !t.contains( "ann" ) ), carl.toString() );
        assertEquals( List.of(), chart( CARL.toString(), "threeDays" ) );
        // A user id that is no GUID and an unknown period still give both bars, the same result as
        // no filter.
        assertEquals( 2, chart( "not-a-guid", "bogus" ).size() );
    }

    @Test
    public void logoutHourKeepsOtherSessions() {
        // h is the start of the hour five hours before the hour of NOW: if NOW falls in hour N, h
        // = (N - 5) * hour.
        long hour = 3_600_000L, h = (NOW / hour - 5) * hour;
        LinkedHashMap<String, Entry> map = new LinkedHashMap<>();
        // ann signs in 10 minutes into hour h and never signs out; carl signed in 3 hours before h
        // and signs out 20 minutes into it.
        add( map, "s4", ANN1, "ann", h + 600_000, 0 );
        add( map, "s5", CARL, "carl", h - 3 * hour, h + 1_200_000 );
        LoggedInUsersStatistic sessions = new LoggedInUsersStatistic() {
            @Override
            public Serializable getUpdatedValue() {
                return map;
            }
        };
        List<Object[]> serie = new LoggedInUsersChart( sessions ).getData( Map.of() ).getPlots().get( 0 ).getData();
        // ann, still logged in, counts in the hour carl logged out
        assertEquals( 1L, serie.stream().filter( p -> (Long)p[0] == h + hour / 2 ).findFirst().orElseThrow()[1] );
    }

    @Test
    public void tableFilters() {
        assertEquals( 3, tableKeys( "", "any" ).size() );
        // Only the two ann sessions are inside one day; cell 0 holds the user name.
        assertEquals( List.of( "ann", "ann" ), tableKeys( "", "oneDay" ).stream().map( r -> r.get( 0 ) ).toList() );
        // one user: a row per session, without the count column
        List<List<Object>> carl = tableKeys( CARL.toString(), "any" );
        assertEquals( 1, carl.size() );
        // For a single user, cell 0 is the name and cell 3 the host.
        assertEquals( List.of( "carl", "host-s3" ), List.of( carl.get( 0 ).get( 0 ), carl.get( 0 ).get( 3 ) ) );
        assertEquals( List.of(), tableKeys( CARL.toString(), "sevenDays" ) );
    }
}
