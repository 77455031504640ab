package com.inet.shared.statistics.server.webinterface.handler;

import com.inet.plugin.DynamicExtensionManager;
import com.inet.shared.statistics.api.StatisticsEntry;
import com.inet.shared.statistics.server.webinterface.data.LoadStatisticEntriesResponseData;
import com.inet.shared.statistics.server.webinterface.data.StatisticsEntryDescription;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * This service method deals with loading the {@link StatisticsEntryDescription} of all registered
 * {@link StatisticsEntry} extensions.
 */
public class StatisticEntriesHandler extends StatisticsServiceMethod<Void, LoadStatisticEntriesResponseData> {

    @Override
    public String getMethodName() {
        return "statistics_loadstatisticentries";
    }

    /**
     * @param request
     * @param response
     * @param requestData
     * @return the request response, containing the statistic entries
     * @throws IOException
     */
    public LoadStatisticEntriesResponseData loadStatisticEntries( @Nonnull HttpServletRequest request,
                                                                  @Nonnull HttpServletResponse response,
                                                                  Void requestData ) throws IOException {
        DynamicExtensionManager dynamicExtensionManager = DynamicExtensionManager.getInstance();
        // Every registered entry is listed, with no filtering.
        List<StatisticsEntry> singleInstances = dynamicExtensionManager.get( StatisticsEntry.class );

        List<StatisticsEntryDescription> entryDescriptions = new ArrayList<>();
        for( StatisticsEntry statisticsEntry : singleInstances ) {
            entryDescriptions.add( new StatisticsEntryDescription( statisticsEntry.getName(),
                                                                   statisticsEntry.getExtensionName(),
                                                                   statisticsEntry.getParentId() ) );
        }

        //Important for tree structure
        Collections.sort( entryDescriptions, new Comparator<StatisticsEntryDescription>() {
            @Override
            public int compare( StatisticsEntryDescription des1, StatisticsEntryDescription des2 ) {
                // Entries whose parent ids are the same reference, or both null, are ordered by
                // their own id. Otherwise one entry's id is compared with the other's parent id.
                // When the other entry has no parent, this entry's parent id is compared with the
                // other's id instead.
                if( des1.getParentId() != des2.getParentId() ) {
                    if( des2.getParentId() != null ) {
                        return des1.getId().compareTo( des2.getParentId() );
                    } else {
                        return des1.getParentId().compareTo( des2.getId() );
                    }
                }
                return des1.getId().compareTo( des2.getId() );
            }
        } );

        return new LoadStatisticEntriesResponseData( entryDescriptions );
    }

    @Override
    public LoadStatisticEntriesResponseData invoke( @Nonnull HttpServletRequest request,
                          @Nonnull HttpServletResponse response,
                          Void requestData ) throws IOException {
        return loadStatisticEntries( request, response, requestData );
    }

}
