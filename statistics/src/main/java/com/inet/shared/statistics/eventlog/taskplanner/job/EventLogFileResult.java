/*
 * Exports one event log as a CSV file result. The log is found in the event log directory by the
 * description's extension name, the same name getFileName reports. getFileContent builds a header
 * row from localized generic column labels, overrides them with the description's column titles,
 * and then chains a fresh byte order mark, that header and the log's rows into one stream that
 * reads the file lazily.
 */
package com.inet.shared.statistics.eventlog.taskplanner.job;

import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.logging.EventLog;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.eventlog.EventLogColumnDescription;
import com.inet.shared.statistics.eventlog.EventLogDescription;
import com.inet.taskplanner.server.api.result.FileResult;

import java.io.File;
import java.io.FileInputStream;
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
 * A taskplanner result for a single event log.
 */
public class EventLogFileResult implements FileResult
{

    /**
     * Supplies both the file name and the column definitions; it is set once in the constructor.
     */
    private EventLogDescription description;

    /**
     * Create a new instance.
     * 
     * @param description the different definitions of the log which will be used
     *            to export the log.
     */
    public EventLogFileResult( EventLogDescription description )
    {
        this.description = description;
    }

    /**
     * The stream from getFileContent is not tracked here, so closing it is left to whoever reads
     * it.
     */
    @Override
    public void cleanup() throws Exception
    {
        // ignore
    }

    @Override
    public long getFileSize() throws Exception
    {
        // The size is not computed; -1 is returned whether or not the file exists.
        return -1;
    }

    @Nonnull
    @Override
    public InputStream getFileContent() throws Exception
    {
        File file = new File( EventLog.getPath(), description.getExtensionName() + ".csv" );
        if( file.exists() && file.canRead() )
        {
            List<EventLogColumnDescription> columns = description.getAllColumns();
            // The header always has at least seven entries. For example, source indices 2 and 9
            // give maxColumn 9 and ten entries, while no columns give seven.
            int maxColumn = Math.max( 6, columns.stream().mapToInt( col -> col.getSourceColumnIdx() ).max().orElse( 0 ) );
            List<String> header = new ArrayList<>();
            for( int i = 0; i <= maxColumn; i++ )
            {
                String key = "taskplanner.eventlog.export.column";
                if( i == 1 )
                {
                    key = "taskplanner.eventlog.export.column.userId";
                }
                // The message gets a 1-based number, so index 0 is labelled as column 1; index 1
                // uses the user id key instead.
                header.add( StatisticsPlugin.MSG.getMsg( key, (i + 1) ) );
            }
            for( EventLogColumnDescription column : columns )
            {
                // Described columns replace the generic labels at their source index, and only
                // these titles are quoted.
                header.set( column.getSourceColumnIdx(), quote( column.getTitle() ) );
            }
            String headerText = String.join( ",", header ) + "\n";
            FileInputStream in = new FileInputStream( file );
            // skip the byte order mark of the log file, a new one is written in front of the header
            in.skip( 3 );
            List<InputStream> streams =
                    Arrays.asList( new FastByteArrayInputStream( new byte[]{ (byte)0xef, (byte)0xbb, (byte)0xbf } ),
                                   new FastByteArrayInputStream( headerText.getBytes( StandardCharsets.UTF_8 ) ), in );
            // The reader sees the mark, then the header, then the log rows, in that order.
            return new SequenceInputStream( Collections.enumeration( streams ) );
        }
        // A missing or unreadable log yields an empty file rather than an exception.
        return new FastByteArrayInputStream( "".getBytes() );
    }

    @Nullable
    @Override
    public String getFileContentType() throws Exception
    {
        return "text/csv";
    }

    @Nonnull
    @Override
    public String getFileName()
    {
        return description.getExtensionName() + ".csv";
    }

    /**
     * Doubles each double quote and wraps the text in quotes, so He said "hi" becomes "He said
     * ""hi""". Null gives an empty, unquoted field.
     */
    private String quote( @Nullable String text )
    {
        if( text == null )
        {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append( '"' );
        for( int i = 0; i < text.length(); i++ )
        {
            char c = text.charAt( i );
            if( c == '"' )
            {
                sb.append( '"' );
            }
            sb.append( c );
        }
        sb.append( '"' );
        return sb.toString();
    }
}
