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
import java.util.Objects;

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
        List<StatisticsEntry> statisticsEntries = dynamicExtensionManager.get( StatisticsEntry.class );

        List<StatisticsEntryDescription> entryDescriptions = new ArrayList<>();
        for( StatisticsEntry statisticsEntry : statisticsEntries ) {
            entryDescriptions.add( new StatisticsEntryDescription( statisticsEntry.getName(),
                                                                   statisticsEntry.getExtensionName(),
                                                                   statisticsEntry.getParentId() ) );
        }

        //Important for tree structure
        Collections.sort( entryDescriptions, new Comparator<StatisticsEntryDescription>() {
            @Override
            public int compare( StatisticsEntryDescription des1, StatisticsEntryDescription des2 ) {
                // Entries with equal parent ids, or both without one, are ordered by their own id.
                // Otherwise the parent id, or the own id of an entry without one, is compared with
                // the other's; a parent comes before its own sub entries.
                if( !Objects.equals( des1.getParentId(), des2.getParentId() ) ) {
                    if( des2.getParentId() != null ) {
                        int result = (des1.getParentId() != null ? des1.getParentId() : des1.getId()).compareTo( des2.getParentId() );
                        return result != 0 ? result : -1;
                    } else {
                        int result = des1.getParentId().compareTo( des2.getId() );
                        return result != 0 ? result : 1;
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
