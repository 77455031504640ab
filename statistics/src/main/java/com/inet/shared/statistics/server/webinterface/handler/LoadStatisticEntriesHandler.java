package com.inet.shared.statistics.server.webinterface.handler;

import com.inet.plugin.DynamicExtensionManager;
import com.inet.shared.statistics.api.StatisticsEntry;
import com.inet.shared.statistics.server.webinterface.data.LoadStatisticEntriesResponseData;
import com.inet.shared.statistics.server.webinterface.data.StatisticsEntryDescription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * The webinterface request handler for loading the list of statistic entries
 */
public class LoadStatisticEntriesHandler extends StatisticsRequestHandler<Void, LoadStatisticEntriesResponseData>
{

    /**
     * The name of the request this handler is registered for
     */
    static final String METHOD_NAME = "statistics_loadstatisticentries";

    /**
     * {@inheritDoc}
     */
    @Override
    public LoadStatisticEntriesResponseData invoke( HttpServletRequest request, HttpServletResponse response, Void data ) throws IOException
    {
        return handle( request, response, data );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
        return METHOD_NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LoadStatisticEntriesResponseData handle( HttpServletRequest request,
                                                    HttpServletResponse response,
                                                    Void requestData ) throws IOException
    {
        DynamicExtensionManager manager = DynamicExtensionManager.getInstance();
        List<StatisticsEntry> statisticsEntries = manager.get( StatisticsEntry.class );
        List<StatisticsEntryDescription> statisticsEntryDescriptions = new ArrayList<StatisticsEntryDescription>();

        for(StatisticsEntry statisticsEntry : statisticsEntries)
        {
            // Each description carries the name, the extension name and the parent id, which the
            // sort below uses.
            statisticsEntryDescriptions.add( new StatisticsEntryDescription( statisticsEntry.getName(), statisticsEntry.getExtensionName(), statisticsEntry.getParentId() ) );
        }

        // Orders the descriptions so that sub entries can be placed relative to their parent.
        Collections.sort( statisticsEntryDescriptions, new Comparator()
        {

            @Override
            public int compare( Object o1, Object o2 )
            {
                return compareEntries( (StatisticsEntryDescription)o1, (StatisticsEntryDescription)o2 );
            }

            private int compareEntries( StatisticsEntryDescription o1, StatisticsEntryDescription o2 )
            {
                // When the parent ids differ, the parent id, or the own id of an entry without one,
                // is compared with the other's. Example: a top-level entry "x" against a sub entry
                // of "a" compares "x" with "a", so "x" sorts after it; "a" itself sorts before it.
                if( !Objects.equals( o1.getParentId(), o2.getParentId() ) )
                {
                    if( o2.getParentId() != null )
                    {
                        int result = ( o1.getParentId() != null ? o1.getParentId() : o1.getId() ).compareTo( o2.getParentId() );
                        return result != 0 ? result : -1;
                    }
                    else
                    {
                        int result = o1.getParentId().compareTo( o2.getId() );
                        return result != 0 ? result : 1;
                    }
                }
                // Entries with the same parent id are ordered by their own id.
                return o1.getId().compareTo( o2.getId() );
            }
        } );
        return new LoadStatisticEntriesResponseData( statisticsEntryDescriptions );
    }
}
