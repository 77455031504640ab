/*
 * Serves the web request that loads the details of one statistics entry. The entry is found by id
 * through DynamicExtensionManager. The details are then filled in two passes: first a description
 * of each of the entry's own data containers that resolves, then the first container of each
 * registered entry whose parent id equals the requested id. The entry's filters are attached last.
 * An unknown id ends in a ClientMessageException.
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

import java.io.IOException;
import java.util.List;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * The webinterface request handler for loading the details of a statistics entry
 */
public class LoadStatisticEntryDetailsHandler extends StatisticsRequestHandler<StatisticsEntryDetailsRequestData, StatisticsEntryDetails>
{

    /**
     * The name of the request this handler is registered for
     */
    static final String METHOD_NAME = "statistics_loadstatisticentrydetails";

    /**
     * {@inheritDoc}
     */
    @Override
    public StatisticsEntryDetails invoke( HttpServletRequest request, HttpServletResponse response, StatisticsEntryDetailsRequestData data ) throws IOException
    {
        // invoke only delegates; the lookup and the exception for an unknown id both happen in
        // handle.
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
    public StatisticsEntryDetails handle( HttpServletRequest request,
                                          HttpServletResponse response,
                                          StatisticsEntryDetailsRequestData requestData ) throws IOException, ClientMessageException
    {
        DynamicExtensionManager manager = DynamicExtensionManager.getInstance();
        // A null result means no statistics entry is registered under this id and leads to the
        // exception at the end.
        StatisticsEntry statisticsEntry = manager.getSingleInstanceByName( StatisticsEntry.class,
                                                                                 requestData.getStatisticsEntryId(),
                                                                                 false );
        if( statisticsEntry != null )
        {
            StatisticsEntryDetails entryDetails = new StatisticsEntryDetails();

            // request all the data containers of the statistics entry
            List<String> dataContainerIds = statisticsEntry.getDataContainerIds();
            // Ids that do not resolve to a registered container are skipped silently, so the
            // details can hold fewer containers than ids.
            for(String dataContainerId : dataContainerIds)
            {
                DataContainer dataContainer = manager.getSingleInstanceByName( DataContainer.class, dataContainerId, false );
                if(dataContainer != null)
                {
                    DataContainerStructureDescription dataContainerDescription = new DataContainerStructureDescription( dataContainer.getExtensionName(), dataContainer.getTitle() );
                    entryDetails.addDataContainer( dataContainerDescription );
                }
            }

            // request data containers from sub statistic entries
            List<StatisticsEntry> statisticsEntries = manager.get( StatisticsEntry.class );
            // Every registered entry is scanned, because sub entries are found only through their
            // parent id. Their containers are appended after the entry's own.
            for( StatisticsEntry subStatisticEntry : statisticsEntries )
            {
                // Entries whose parent id is null, the top-level ones, never match here.
                if( requestData.getStatisticsEntryId().equals( subStatisticEntry.getParentId() ) )
                {
                    List<String> subDataContainerIds = subStatisticEntry.getDataContainerIds();
                    // A sub entry without container ids adds nothing; otherwise only its first id
                    // is used.
                    if(!subDataContainerIds.isEmpty())
                    {
                        // Only request the first data container of a sub statistics entry if it has any.
                        DataContainer dataContainer = manager.getSingleInstanceByName( DataContainer.class, subDataContainerIds.get( 0 ), false );
                        // As for the entry's own containers, an id with no registered container is
                        // skipped.
                        if(dataContainer != null)
                        {
                            DataContainerStructureDescription dataContainerDescription = new DataContainerStructureDescription( dataContainer.getExtensionName(), dataContainer.getTitle() );
                            entryDetails.addDataContainer( dataContainerDescription );
                        }
                    }
                }
            }
            // The filters come from the requested entry only, not from its sub entries.
            entryDetails.setFilters( statisticsEntry.getFilters() );
            return entryDetails;
        }
        // The message key is looked up in the plugin's message bundle for the client.
        throw new ClientMessageException( StatisticsPlugin.MSG.getMsg( "statistics.error.pagenotfound" ) );
    }
}
