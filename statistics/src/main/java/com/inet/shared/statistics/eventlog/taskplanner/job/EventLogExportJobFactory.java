/*
 * Provides the task planner job that exports one event log as a file. getInformation builds the
 * settings form: a select listing each installed event log by extension name, an archive checkbox
 * offered only with file persistence, and a compress checkbox. validate and getSummary resolve the
 * selected name through the plugin manager. createInstanceFrom reads the same property keys into
 * an EventLogExportJob, which looks the log up again when it runs. The field keys in the form must
 * match the keys these readers use.
 */
package com.inet.shared.statistics.eventlog.taskplanner.job;

import com.inet.config.structure.model.LocalizedKey;
import com.inet.id.GUID;
import com.inet.persistence.Persistence;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.eventlog.EventLogDescription;
import com.inet.taskplanner.server.api.common.SummaryEntry;
import com.inet.taskplanner.server.api.error.ValidationException;
import com.inet.taskplanner.server.api.field.BooleanField;
import com.inet.taskplanner.server.api.field.SelectField;
import com.inet.taskplanner.server.api.job.JobDefinition;
import com.inet.taskplanner.server.api.job.JobFactory;
import com.inet.taskplanner.server.api.job.JobInfo;
import com.inet.taskplanner.server.api.job.JobSummaryInfo;
import com.inet.taskplanner.server.api.result.ResultFlavor;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Factory for the job to export an event log.
 */
public class EventLogExportJobFactory extends JobFactory<EventLogExportJob>
{

    /**
     * The eventlog export job.
     */
    public EventLogExportJobFactory()
    {
        super( "job.eventlogexport" );
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<ResultFlavor> getResultFlavors( JobDefinition definition )
    {
        // The job yields a single file, the export built by EventLogExportResult.
        return Arrays.asList( new ResultFlavor[] { ResultFlavor.FILE } );
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateCondition( @Nonnull JobDefinition definition ) throws ValidationException
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JobInfo getInformation( @Nullable GUID taskGuid )
    {
        URL logo = getClass().getResource( "eventlogexport.png" );
        List fields = new ArrayList<>();
        
        // The options keep the order in which the plugin manager returns the logs.
        List<EventLogDescription> eventLogs = ServerPluginManager.getInstance().get( EventLogDescription.class );
        
        List<LocalizedKey> eventLogsList = new ArrayList<>();
        for( EventLogDescription eventLog : eventLogs )
        {
            // Each option's key is the extension name; that is the value validate, getSummary and
            // createInstanceFrom later read back from the definition.
            eventLogsList.add( new LocalizedKey( eventLog.getExtensionName(), eventLog.getTitle() ) );
        }
        SelectField eventLogSelectField = new SelectField( "taskplanner.eventlog.export.type", //
                StatisticsPlugin.MSG.getMsg( "statistics.entry.eventlog" ), //
                eventLogsList );
        
        // The first log is preselected as the default; when no log is installed the field stays
        // empty and validate rejects the definition.
        if( !eventLogs.isEmpty() )
        {
            eventLogSelectField.setValue( eventLogs.get( 0 ).getExtensionName() );
        }
        fields.add( eventLogSelectField );
        
        // Without file persistence the archive property is never set, so createInstanceFrom reads
        // null and parseBoolean yields false.
        if( Persistence.isFilePersistence() )
        {
            fields.add( new BooleanField( "taskplanner.eventlog.export.archives", //
                    StatisticsPlugin.MSG.getMsg( "statistics.entry.eventlog.archives" ) ) );
        }
        
        fields.add( new BooleanField( "taskplanner.eventlog.export.compress", //
                StatisticsPlugin.MSG.getMsg( "statistics.entry.eventlog.compress" ) ) );

        return new JobInfo( getExtensionName(),
                StatisticsPlugin.MSG.getMsg( "statistics.entry.eventlog" ),
                StatisticsPlugin.MSG.getMsg( "taskplanner.eventlog.export.description" ),
                logo,
                "taskplanner.job.eventlog.export",
                fields );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validate( @Nonnull JobDefinition definition, @Nullable GUID taskGuid )
            throws ValidationException
    {
        String eventLogName = definition.getProperty( "taskplanner.eventlog.export.type" );
        // A missing or empty name fails here before any lookup is made.
        if( eventLogName == null || eventLogName.length() == 0 )
        {
            throw new ValidationException( new String[] { StatisticsPlugin.MSG.getMsg( "taskplanner.eventlog.export.notGiven" ) } );
        }
        // A name that no longer resolves to an installed log gives the same notGiven message as an
        // empty one.
        if( ServerPluginManager.getInstance().getSingleInstanceByName( EventLogDescription.class, eventLogName, false ) == null )
        {
            throw new ValidationException( new String[] { StatisticsPlugin.MSG.getMsg( "taskplanner.eventlog.export.notGiven" ) } );
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public JobSummaryInfo getSummary( @Nonnull JobDefinition definition )
    {
        List<SummaryEntry> summaryEntries = new ArrayList<>();
        String eventLogName = definition.getProperty( "taskplanner.eventlog.export.type" );
        if( eventLogName != null && eventLogName.length() > 0 )
        {
            EventLogDescription eventLog = ServerPluginManager.getInstance().
                    getSingleInstanceByName( EventLogDescription.class, eventLogName, false );
            // When the stored name no longer resolves, the summary shows the raw name instead of a
            // title.
            summaryEntries.add( new SummaryEntry( StatisticsPlugin.MSG.getMsg( "taskplanner.eventlog.export.summary" ), eventLog == null ? eventLogName : eventLog.getTitle() ) );
        }
        return new JobSummaryInfo( new ArrayList<>(), summaryEntries );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected EventLogExportJob createInstanceFrom( @Nonnull JobDefinition definition, @Nullable GUID taskGuid )
    {
        // parseBoolean gives true only for "true" in any letter case; null or any other text gives
        // false.
        boolean includeArchives = Boolean.parseBoolean( definition.getProperty( "taskplanner.eventlog.export.archives" ) );
        boolean compress = Boolean.parseBoolean( definition.getProperty( "taskplanner.eventlog.export.compress" ) );
        // The name is passed on unchecked; if the log has vanished since validation,
        // EventLogExportJob.run reports it as a validation error.
        return new EventLogExportJob(
                definition.getProperty( "taskplanner.eventlog.export.type" ),
                includeArchives,
                compress );
    }

}
