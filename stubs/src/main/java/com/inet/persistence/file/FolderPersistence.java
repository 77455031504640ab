// Stand-in for the host server's API: the stand-in's persistence, files in one folder.
package com.inet.persistence.file;

import com.inet.logging.EventLogFile;
import com.inet.persistence.EventLogPersistence;
import com.inet.persistence.PersistenceEntry;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FolderPersistence extends FilePersistence {
    private final Path folder;
    private final Map<String, EventLogPersistence> eventLogs = new ConcurrentHashMap<>();

    public FolderPersistence( Path folder ) {
        this.folder = folder;
    }

    @Override
    public Path getPersistenceFolder() {
        return folder;
    }

    @Override
    public PersistenceEntry resolve( String path ) {
        Path file = folder.resolve( path ).normalize();
        if( !file.startsWith( folder ) || file.equals( folder ) ) {
            throw new IllegalArgumentException( "Path outside the persistence: " + path );
        }
        return new PersistenceEntry() {
            @Override
            public boolean exists() {
                return Files.isRegularFile( file );
            }

            @Override
            public InputStream getInputStream() throws IOException {
                return exists() ? Files.newInputStream( file ) : null;
            }

            @Override
            public OutputStream getOutputStream() throws IOException {
                Files.createDirectories( file.getParent() );
                Path temp = Files.createTempFile( file.getParent(), file.getFileName().toString(), ".tmp" );
                return new FilterOutputStream( Files.newOutputStream( temp ) ) {
                    private boolean closed;

                    @Override
                    public void write( byte[] b, int off, int len ) throws IOException {
                        out.write( b, off, len );
                    }

                    @Override
                    public void close() throws IOException {
                        if( !closed ) {
                            closed = true;
                            super.close();
                            Files.move( temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE );
                        }
                    }
                };
            }

            @Override
            public void deleteValue() {
                try {
                    Files.deleteIfExists( file );
                } catch( IOException e ) {
                    throw new UncheckedIOException( e );
                }
            }
        };
    }

    @Override
    public EventLogPersistence getEventLogPersistence( String name ) {
        return eventLogs.computeIfAbsent( name, n -> new EventLogFile( n, folder.resolve( "eventlog" ).toFile() ) );
    }

    @Override
    public int getNodeCount() {
        return 1;
    }
}
