package com.inet.shared.statistics.eventlog.taskplanner.job;

import com.inet.plugin.ServerPluginManager;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.eventlog.EventLogDescription;
import com.inet.taskplanner.server.api.error.TaskExecutionException;
import com.inet.taskplanner.server.api.error.ValidationException;
import com.inet.taskplanner.server.api.job.ConditionDefinition;
import com.inet.taskplanner.server.api.job.Job;
import com.inet.taskplanner.server.api.job.JobResultContainer;
import com.inet.taskplanner.server.api.job.ResultContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The job to export an event log.
 */
public class EventLogExportJob extends Job
{

    private String eventLogName;
    
    private boolean includeArchives;

    private boolean compress;

    /**
     * The job to export an event log.
     * 
     * @param name the name of the event log
     * @param includeArchives if old archives should be included
     * @param compress if the result should be zipped
     */
    public EventLogExportJob( String name, boolean includeArchives, boolean compress )
    {
        super( null );
        this.eventLogName = name;
        this.includeArchives = includeArchives;
        this.compress = compress;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean evaluateCondition( ConditionDefinition conditionDefinition )
    {
        // This job has no condition of its own and always runs.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JobResultContainer run() throws TaskExecutionException
    {
        // find event log description matching name 
        List result = new ArrayList<>();
        try
        {
            // A name with no matching event log (null) throws IllegalStateException. That is turned
            // into a validation error naming the missing log.
            EventLogDescription eventLog = ServerPluginManager.getInstance()
                    .getSingleInstanceByName( EventLogDescription.class, eventLogName, false );
            if( eventLog == null )
            {
                throw new IllegalStateException( eventLogName );
            }
            // The export always yields exactly one file result.
            result.add( new EventLogExportResult( eventLog, includeArchives, compress ) );
            return new ResultContainer( result );
        }
        catch( IllegalStateException e )
        {
            throw new TaskExecutionException(
                    new ValidationException(
                            new String[] {
                                StatisticsPlugin.MSG.getMsg( "taskplanner.eventlog.export.notFound", eventLogName ) }
                    ) );
        }
    }

}
