// Stand-in for the host server's API: one event log as the CSV file "<name>.csv" with its zip archives.
package com.inet.logging;

import com.inet.persistence.EventLogPersistence;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventLogFile extends EventLogPersistence implements FileArchiver {
    private static final byte[] BOM = { (byte)0xEF, (byte)0xBB, (byte)0xBF };
    private final String name;
    private final File folder;

    public EventLogFile( String name, File folder ) {
        this.name = name;
        this.folder = folder;
    }

    private File file() {
        return new File( folder, name + ".csv" );
    }

    synchronized void append( String[] row ) {
        File file = file();
        try {
            folder.mkdirs();
            byte[] bytes = EventLogFileArchiver.format( row, -1 ).getBytes( StandardCharsets.UTF_8 );
            if( file.length() > BOM.length && file.length() > LogManager.rollSize( "eventlog.rollsize" ) - bytes.length ) {
                LogManager.roll( file, name );
            }
            try( OutputStream out = new FileOutputStream( file, true ) ) {
                if( file.length() == 0 ) {
                    out.write( BOM );
                }
                out.write( bytes );
            }
        } catch( IOException e ) {
            throw new UncheckedIOException( e );
        }
    }

    private synchronized List<String[]> rows() {
        try {
            File file = file();
            return file.isFile() ? EventLogFileArchiver.parse( Files.readString( file.toPath(), StandardCharsets.UTF_8 ) ) : Collections.emptyList();
        } catch( IOException e ) {
            throw new UncheckedIOException( e );
        }
    }

    @Override
    public Iterator<String[]> getEvents() {
        return rows().iterator();
    }

    @Override
    public Iterator<String[]> getEvents( int columnCount ) {
        return rows().stream().map( row -> Arrays.copyOf( row, columnCount ) ).map( row -> {
            Arrays.setAll( row, i -> row[i] == null ? "" : row[i] );
            return row;
        } ).iterator();
    }

    @Override
    public synchronized InputStream getContent() {
        try {
            File file = file();
            return file.isFile() && file.length() > 0 ? new ByteArrayInputStream( Files.readAllBytes( file.toPath() ) ) : null;
        } catch( IOException e ) {
            throw new UncheckedIOException( e );
        }
    }

    @Override
    public InputStream getContent( int columnCount ) {
        StringBuilder csv = new StringBuilder( "\uFEFF" );
        rows().forEach( row -> csv.append( EventLogFileArchiver.format( row, columnCount ) ) );
        return csv.length() == 1 ? null : new ByteArrayInputStream( csv.toString().getBytes( StandardCharsets.UTF_8 ) );
    }

    @Override
    public File[] listSortedArchives() {
        Pattern pattern = Pattern.compile( Pattern.quote( name ) + "\\.(\\d+)\\.zip" );
        File[] files = folder.listFiles( f -> pattern.matcher( f.getName() ).matches() );
        if( files == null ) {
            return new File[0];
        }
        Arrays.sort( files, Comparator.comparingLong( f -> {
            Matcher m = pattern.matcher( f.getName() );
            return m.matches() ? Long.parseLong( m.group( 1 ) ) : 0;
        } ) );
        return files;
    }

    @Override
    public long lastModified() {
        long last = file().lastModified();
        for( File archive : listSortedArchives() ) {
            last = Math.max( last, archive.lastModified() );
        }
        return last;
    }
}
