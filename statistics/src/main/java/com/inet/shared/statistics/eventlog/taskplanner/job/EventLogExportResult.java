/*
 * Produces the file delivered by an event log export: the log's rows as CSV, optionally zipped.
 * getFileContent writes a byte order mark and a header line of column titles. It then streams
 * chunks: the CSV entry of each archive, in the order listSortedArchives returns them, followed by
 * the current content from persistence. With compress set, the whole stream is packed into a zip
 * with a single entry, built in memory. The file name, content type and entry name all derive from
 * the same compress flag and the log's extension name.
 */
package com.inet.shared.statistics.eventlog.taskplanner.job;

import com.inet.lib.io.BOMEncodingDetector;
import com.inet.lib.io.ChunkedInputStream;
import com.inet.lib.io.FastBufferedInputStream;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.lib.io.FastByteArrayOutputStream;
import com.inet.lib.util.IOFunctions;
import com.inet.logging.FileArchiver;
import com.inet.persistence.EventLogPersistence;
import com.inet.persistence.Persistence;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.eventlog.EventLogColumnDescription;
import com.inet.shared.statistics.eventlog.EventLogDescription;
import com.inet.taskplanner.server.api.result.FileResult;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Result for an event log export. 
 */
public class EventLogExportResult implements FileResult
{

    private EventLogDescription eventLog;
    
    private boolean includeArchives;
    
    private boolean compress;

    /**
     * @param eventLog the event log to export
     * @param includeArchives if old archives should be included
     * @param compress if the result should be zipped
     */
    public EventLogExportResult( EventLogDescription eventLog, boolean includeArchives, boolean compress )
    {
        this.eventLog = eventLog;
        this.includeArchives = includeArchives;
        this.compress = compress;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cleanup() throws Exception
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getFileSize() throws Exception
    {
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public @Nonnull InputStream getFileContent() throws Exception
    {
        List<EventLogColumnDescription> allColumns = eventLog.getAllColumns();
        // maxCol is one past the highest source index, e.g. columns at indexes 0 to 7 give 8; with
        // no columns it is 0 and the header line is empty.
        int maxCol = allColumns.stream().mapToInt(c -> c.getSourceColumnIdx() + 1).max().orElse(0);
        // get export of event log database table
        EventLogPersistence persistence = Persistence.getInstance().getEventLogPersistence(eventLog.getExtensionName());
        
        // create headline columns
        List<String> columnTitles = new ArrayList<>();
        // Each position first gets a numbered placeholder with number i+1, so index 0 is column 1.
        // Index 1 uses the userId key instead.
        for( int i = 0; i < maxCol; i++ )
        {
            String msgKey = "taskplanner.eventlog.export.column";
            if( i == 1 )
            {
                msgKey = "taskplanner.eventlog.export.column.userId";
            }
            columnTitles.add( StatisticsPlugin.MSG.getMsg( msgKey, i + 1 ) );
        }
        for( EventLogColumnDescription col : allColumns )
        {
            // Described columns then overwrite their placeholder; only these titles pass through
            // escapeCsv, and positions without a description keep the placeholder.
            columnTitles.set( col.getSourceColumnIdx(), escapeCsv( col.getTitle() ) );
        }
        
        // merge data from database into one stream and add chunk of headline columns
        byte[] dataStart = ("\uFEFF" + String.join( ",", columnTitles ) + "\n").getBytes( StandardCharsets.UTF_8 );
        InputStream content;
        // Listing the archives, creating the stream and, with compress set, reading it completely
        // all happen under the persistence's lock. An uncompressed stream reads its chunks later,
        // outside the lock.
        synchronized( persistence )
        {
            // Archives are read only when requested and when the persistence is a FileArchiver;
            // otherwise the array is null and the archive loop is skipped.
            File[] archives = includeArchives && persistence instanceof FileArchiver
                    ? ((FileArchiver)persistence).listSortedArchives()
                    : null;

            // dataStart, holding the BOM and the header line, is handed over as the first chunk;
            // nextChunk supplies the following ones.
            content = new ChunkedInputStream( dataStart )
            {
                // Index of the next archive to read, kept across calls so that each archive is
                // read once.
                private int chunkIndex;

                // Set once the persistence content has been requested, so that it is requested
                // only once.
                private boolean done;

                @Override protected byte @Nullable [] nextChunk()
                {
                    // get content of archives in order of date
                    while( archives != null && chunkIndex < archives.length )
                    {
                        // The index advances before the archive is opened, so an archive that
                        // fails is not retried.
                        File archive = archives[chunkIndex++];
                        try (ZipFile zipFile = new ZipFile( archive ))
                        {
                            // An archive without an entry named like the export, e.g.
                            // usersandgroups.csv, is skipped and the loop moves on.
                            ZipEntry entry = zipFile.getEntry( getEntryName() );
                            if( entry != null )
                            {
                                InputStream in = zipFile.getInputStream( entry );
                                // Wrapped when mark is not supported, so that the stream given to
                                // the BOM check supports mark.
                                if( !in.markSupported() )
                                {
                                    in = new FastBufferedInputStream( in );
                                }
                                BOMEncodingDetector.detectEncodingFromBOM( in );
                                // The whole archive entry is read into memory and returned as one
                                // chunk.
                                return IOFunctions.readBytes( in );
                            }
                        }
                        catch( Exception e )
                        {
                            // The failure is logged and the loop continues with the next archive.
                            StatisticsPlugin.LOGGER.error( e );
                        }
                    }
                    // all archives done, now continue with logs in database
                    if( !done )
                    {
                        // done is set before reading, so a failure here does not lead to a second
                        // request.
                        done = true;
                        InputStream in = persistence.getContent();
                        if( in == null )
                        {
                            // No persistence content ends the stream after the archives.
                            return null;
                        }
                        if( !in.markSupported() )
                        {
                            in = new FastBufferedInputStream( in );
                        }
                        try
                        {
                            BOMEncodingDetector.detectEncodingFromBOM( in );
                            return IOFunctions.readBytes( in );
                        }
                        catch( Exception e )
                        {
                            StatisticsPlugin.LOGGER.error( e );
                        }
                    }
                    // Reached once all archives and the persistence content are used up; null ends
                    // the stream.
                    return null;
                }
            };
            
            // compress
            if( compress )
            {
                // The zip is built completely in memory before any byte is returned.
                FastByteArrayOutputStream data = new FastByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream( data );
                zip.setLevel( Deflater.BEST_COMPRESSION );
                // The single entry keeps the plain CSV name, so unzipping gives the same file as
                // an uncompressed export.
                zip.putNextEntry( new ZipEntry( getEntryName() ) );
                IOFunctions.copyData( content, zip );
                zip.closeEntry();
                zip.close();
                content = new FastByteArrayInputStream( data.toByteArray() );
            }

        }
        return content;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public @Nullable String getFileContentType() throws Exception
    {
        // The content type follows the same flag as the file name, so a zip is never labelled as
        // CSV.
        return compress ? "application/zip" : "text/x-comma-separated-values";
    }

    private @Nonnull String getEntryName() {
        return eventLog.getExtensionName() + ".csv";
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public @Nonnull String getFileName()
    {
        // Gives e.g. usersandgroups.zip with compress set and usersandgroups.csv without it.
        return eventLog.getExtensionName() + (compress ? ".zip" : ".csv");
    }
    
    /**
     * Escape a string to be able to use it within a comma separated value document.
     * 
     * @param value the value to escape
     * @return the escaped value
     */
    private String escapeCsv( @Nullable String value )
    {
        // A null title becomes an empty, unquoted field.
        if( value == null )
        {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append( '"' );
        // Each quote is doubled inside the surrounding quotes, e.g. a"b becomes "a""b".
        for( int i = 0; i < value.length(); i++ )
        {
            char c = value.charAt( i );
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
