/*
 * Loads the statistics entry list, maps each id to its parentId, and checks which entries are
 * roots and which ones sit under eventlog, in the order the server sent them.
 */
package com.inet.shared.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpResponse;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

/**
 * End-to-end jobs of the statistics plug-in through the example host.
 */
class StatisticsTest {

    @Test
    void entryTree() throws Exception {
        HttpResponse<String> resp = TestHost.post( "/statistics/statistics_loadstatisticentries", "{}" );
        assertEquals( 200, resp.statusCode(), resp.body() );
        // LinkedHashMap keeps the server's order, so the list comparisons below also check order;
        // a duplicate id keeps the last parent seen.
        Map<Object, Object> parents = new LinkedHashMap<>();
        for( Object entry : (List<?>)new Gson().fromJson( resp.body(), Map.class ).get( "entries" ) ) {
            parents.put( ((Map<?, ?>)entry).get( "id" ), ((Map<?, ?>)entry).get( "parentId" ) );
        }
        // A root is an entry whose parentId is null or missing from the JSON.
        assertEquals( List.of( "eventlog", "jobs", "memory", "users" ), parents.keySet().stream().filter( id -> parents.get( id ) == null ).toList() );
        assertEquals( List.of( "eventlog.jobmanager", "eventlog.security", "eventlog.system", "eventlog.usersandgroups", "eventlog.webserver.error" ),
                      parents.keySet().stream().filter( id -> "eventlog".equals( parents.get( id ) ) ).toList() );
    }
}
