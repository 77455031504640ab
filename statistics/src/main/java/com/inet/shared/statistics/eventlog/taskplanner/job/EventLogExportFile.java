package com.inet.shared.statistics.eventlog.taskplanner.job;

import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.persistence.Persistence;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.eventlog.EventLogColumnDescription;
import com.inet.shared.statistics.eventlog.EventLogDescription;
import com.inet.taskplanner.server.api.result.FileResult;

import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The file result of the {@link EventLogExportJob}.
 */
public class EventLogExportFile implements FileResult
{

    /**
     * Nothing is held open between calls; each getFileContent call reads the log again, so cleanup
     * has nothing to release.
     */
    private EventLogDescription eventLogDescription;

    /**
     * Create a new instance of the file result.
     *
     * @param eventLogDescription eventlog description of the event log to be exported.
     */
    public EventLogExportFile( EventLogDescription eventLogDescription )
    {
        this.eventLogDescription = eventLogDescription;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cleanup() throws Exception
    {
        /* nothing to do */
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getFileSize() throws Exception
    {
        // Returns -1 because the length of the streamed content is not computed in advance.
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public InputStream getFileContent() throws Exception
    {
        List<EventLogColumnDescription> allColumns = eventLogDescription.getAllColumns();
        // number of columns to read: highest source column index + 1
        int columnCount = allColumns.stream().mapToInt( c -> c.getSourceColumnIdx() + 1 ).max().orElse( 0 );
        // For source indexes 0, 3 and 5 the count is 6, so six fields per row are requested and
        // the header gets six names. With no columns the count is 0.
        InputStream eventLogContent = Persistence.getInstance().getEventLogPersistence(eventLogDescription.getExtensionName()).getContent( columnCount);
        if (eventLogContent == null)
        {
            // no log, return an empty stream
            return new FastByteArrayInputStream( "".getBytes() );
        }

        // Each slot first gets a generic 1-based numbered label, and slot 1 gets the user label.
        // Described columns then overwrite their slot with their quoted title.
        List<String> columns = new ArrayList<>();
        for (int i = 0; i < columnCount; i++)
        {
            String key = "taskplanner.eventlog.export.column";
            // use the user label for the column with index 1
            if (i == 1)
            {
                key = "taskplanner.eventlog.export.column.userId";
            }
            columns.add( StatisticsPlugin.MSG.getMsg( key, i + 1 ) );
        }
        for( EventLogColumnDescription col : allColumns)
        {
            // The index is always below columnCount, because the count is the largest index plus
            // one.
            columns.set( col.getSourceColumnIdx(), escapeCsvField( col.getTitle() ) );
        }
        String header = String.join( ",", columns ) + "\n";

        // Drops the stored log's 3-byte BOM, so the output has a single BOM, placed before the
        // header.
        eventLogContent.skip( 3 ); // skip bom from eventlog

        // The order matters: the BOM comes first, then the header line, then the stored rows.
        List<InputStream> streams = Arrays.asList(
            new FastByteArrayInputStream( new byte[] {(byte)0xEF, (byte)0xBB, (byte)0xBF} ), // csv bom
            new FastByteArrayInputStream( header.getBytes( StandardCharsets.UTF_8 ) ), // write column names
            eventLogContent
        );
        return new SequenceInputStream(Collections.enumeration( streams ));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public String getFileContentType() throws Exception
    {
        return "text/csv";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public String getFileName()
    {
        return eventLogDescription.getExtensionName() + ".csv";
    }

    /**
     * Encloses the {@code input} String with double quotes. Each double quote '"' inside is escaped with an
     * additional double quote. Returns an empty string for null.
     */
    private String escapeCsvField( @Nullable String input )
    {
        // Null gives an empty, unquoted field. For example, He said "hi" becomes "He said ""hi""".
        if( input == null )
        {
            return "";
        }
        StringBuilder result = new StringBuilder();
        result.append( '"' );
        for( int n = 0; n < input.length(); ++n )
        {
            char c = input.charAt( n );
            if( c == '"' ) // double the quote
            {
                result.append( '"' );
            }
            result.append( c ); // copy character
        }
        result.append( '"' );
        return result.toString();
    }

}
