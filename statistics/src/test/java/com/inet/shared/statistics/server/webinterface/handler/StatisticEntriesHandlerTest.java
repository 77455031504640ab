/*
 * Checks the order of the statistics entry list. Five entries are registered with the extension
 * manager in shuffled order: two of them name "Tools" as their parent, and the rest have none. The
 * list is loaded through the handler, read back from JSON, and cut down to this test's ids. The
 * ids must come out as alpha, tools, tools.a, tools.b, zeta.
 */
package com.inet.shared.statistics.server.webinterface.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.inet.lib.json.Json;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.shared.statistics.api.StatisticsEntry;
import com.inet.shared.statistics.api.filter.Filter;

/**
 * The entry list is a tree order: a parent before its sub entries, siblings by id.
 */
public class StatisticEntriesHandlerTest {

    /**
     * The entry's extension name and its name are both the id, it has no containers or filters,
     * and its parent id is the one given.
     */
    private static StatisticsEntry entry( String id, String parentId ) {
        return new StatisticsEntry() {
            @Override
            public String getExtensionName() {
                return id;
            }

            @Override
            public String getName() {
                return id;
            }

            @Override
            public List<String> getDataContainerIds() {
                return List.of();
            }

            @Override
            public List<Filter> getFilters() {
                return List.of();
            }

            @Override
            public String getParentId() {
                return parentId;
            }
        };
    }

    @Test
    @SuppressWarnings( "unchecked" )
    public void parentsBeforeTheirEntries() throws Exception {
        // They are registered out of order, so any sorting must be done by the handler.
        List<String> ids = List.of( "zeta", "tools.b", "tools.a", "tools", "alpha" );
        for( String id : ids ) {
            // The sub entries give their parent as "Tools", while the parent entry's id and name
            // are "tools".
            DynamicExtensionManager.getInstance().register( StatisticsEntry.class, entry( id, id.startsWith( "tools." ) ? "Tools" : null ) );
        }
        String json = new Json().toJson( new StatisticEntriesHandler().loadStatisticEntries( null, null, null ) );
        // Entries registered elsewhere in the same extension manager instance are dropped, so only
        // this test's ids are compared.
        List<Object> sorted = ((List<Map<String, Object>>)new Gson().fromJson( json, Map.class ).get( "entries" )).stream().map( e -> e.get( "id" ) ).filter( ids::contains ).toList();
        assertEquals( List.of( "alpha", "tools", "tools.a", "tools.b", "zeta" ), sorted );
    }
}
