/*
 * Loads the details of one statistics entry: descriptions of its data containers, plus its
 * filters. The entry is looked up by the requested id among the registered StatisticsEntry
 * extensions. Its own containers come first, in the order of its container ids. After them, for
 * each registered entry whose parent id equals the requested id, that child's first container is
 * added. Ids that match no container are skipped without an error, and an unknown entry ends in a
 * ClientMessageException with the page-not-found message.
 */
package com.inet.shared.statistics.server.webinterface.handler;

import com.inet.http.ClientMessageException;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.DataContainer;
import com.inet.shared.statistics.api.StatisticsEntry;
import com.inet.shared.statistics.server.webinterface.data.DataContainerStructureDescription;
import com.inet.shared.statistics.server.webinterface.data.StatisticsEntryDetails;
import com.inet.shared.statistics.server.webinterface.data.StatisticsEntryDetailsRequestData;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * This service method deals with loading details of a single statistics entry with the id defined by
 * {@link StatisticsEntryDetailsRequestData#getStatisticsEntryId()}.
 */
public class StatisticEntryDetailsHandler extends StatisticsServiceMethod<StatisticsEntryDetailsRequestData, StatisticsEntryDetails> {

    @Override
    public String getMethodName() {
        // Name under which this handler is called; invoke then delegates to
        // loadStatisticEntryDetails.
        return "statistics_loadstatisticentrydetails";
    }

    /**
     * @param request
     * @param response
     * @param requestData
     * @return the request response, containing the details of a specific {@link StatisticsEntry}.
     * @throws IOException
     * @throws ClientMessageException
     */
    public StatisticsEntryDetails loadStatisticEntryDetails( @Nonnull HttpServletRequest request,
                                                             @Nonnull HttpServletResponse response,
                                                             StatisticsEntryDetailsRequestData requestData )
                    throws IOException, ClientMessageException {
        DynamicExtensionManager dynamicExtensionManager = DynamicExtensionManager.getInstance();
        // The try turns the IllegalStateException thrown below, and any other
        // IllegalStateException raised inside it, into the same client message.
        try {
            StatisticsEntry statisticsEntry = dynamicExtensionManager.getSingleInstanceByName( StatisticsEntry.class,
                                                                                               requestData.getStatisticsEntryId(),
                                                                                               false );
            // A missing entry is reported by throwing, so the single catch below builds the error
            // message.
            if( statisticsEntry == null ) {
                throw new IllegalStateException();
            }
            StatisticsEntryDetails result = new StatisticsEntryDetails();
            // Each container id of the entry is resolved by name; a description holds the
            // container's extension name and title.
            for( String contID : statisticsEntry.getDataContainerIds() ) {
                DataContainer dataContainer = dynamicExtensionManager.getSingleInstanceByName( DataContainer.class,
                                                                                               contID,
                                                                                               false );
                // Ids with no registered container add nothing, so the result can be shorter than
                // the list of ids.
                if( dataContainer != null ) {
                    result.addDataContainer( new DataContainerStructureDescription( dataContainer.getExtensionName(),
                                                                                    dataContainer.getTitle() ) );
                }
            }
            // the first data container of each child entry
            for( StatisticsEntry child : dynamicExtensionManager.get( StatisticsEntry.class ) ) {
                // Every registered entry is scanned, and only direct children match; the requested
                // id is the receiver of equals, so an entry with a null parent id never matches.
                if( requestData.getStatisticsEntryId().equals( child.getParentId() ) ) {
                    List<String> dataIds = child.getDataContainerIds();
                    // A child without container ids adds nothing. Otherwise only its first id is
                    // tried, and if that id is unknown the child adds nothing, even when later ids
                    // exist.
                    if( !dataIds.isEmpty() ) {
                        DataContainer dataContainer = dynamicExtensionManager.getSingleInstanceByName( DataContainer.class,
                                                                                                       dataIds.get( 0 ),
                                                                                                       false );
                        if( dataContainer != null ) {
                            result.addDataContainer( new DataContainerStructureDescription( dataContainer.getExtensionName(),
                                                                                            dataContainer.getTitle() ) );
                        }
                    }
                }
            }
            // Filters come only from the requested entry, never from its children.
            result.setFilters( statisticsEntry.getFilters() );

            return result;
        } catch( IllegalStateException e ) {
            // The caught exception is dropped; the client receives only the localized
            // page-not-found message.
            throw new ClientMessageException( StatisticsPlugin.MSG.getMsg( "statistics.error.pagenotfound" ) );
        }
    }

    @Override
    public StatisticsEntryDetails invoke( @Nonnull HttpServletRequest request,
                          @Nonnull HttpServletResponse response,
                          StatisticsEntryDetailsRequestData requestData ) throws IOException {
        // Entry point for this service method; it only delegates.
        return loadStatisticEntryDetails( request, response, requestData );
    }

}
