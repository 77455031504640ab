/*
 * Creates heap dumps on request and serves the latest one as a zip download. generateDump lets
 * only one dump run at a time. A caller that arrives during a run waits for it and then returns
 * without starting another. createDump clears old files, gets a raw dump from HeapDumper, copies
 * it into a zip, and stores that zip in the static dumpFile that includeDump sends. Files that
 * cannot be deleted are kept in pendingDeletes for a later retry and are also marked for deletion
 * at shutdown.
 */
package com.inet.shared.diagnostics.widgets.dump;

import com.inet.cache.shutdown.ShutdownManager;
import com.inet.lib.io.FastBufferedInputStream;
import com.inet.lib.io.FastBufferedOutputStream;
import com.inet.lib.util.IOFunctions;
import com.inet.shared.diagnostics.DiagnosticsPlugin;
import com.inet.shared.diagnostics.shared.DiagnosticsUtils;
import com.inet.shared.diagnostics.shared.DumpWidgetExtension;
import com.inet.shared.servlet.ServletUtils;

import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This implements creating heap dump files from the server onto the FileSystem.
 *
 */
public class HeapDumpExtension implements DumpWidgetExtension {

    /**
     * The latest zipped dump, shared by all instances. It stays null until the first dump
     * succeeds.
     */
    private static File dumpFile;

    /**
     * Also serves as the lock and wait/notify monitor that guards dumpInProgress.
     */
    private static final List<File> pendingDeletes = new ArrayList<>();

    /**
     * Read and written only while holding the pendingDeletes lock.
     */
    private static boolean dumpInProgress = false;

    @Override
    public String getKey() {
        return "heapdump";
    }

    @Override
    public String getTitle() {
        return DiagnosticsPlugin.MSG.getMsg( "heapdump.title" );
    }

    @Override
    public String getDescription() {
        return DiagnosticsPlugin.MSG.getMsg( "heapdump.desc" );
    }

    @Override
    public String getButtonLabel() {
        return DiagnosticsPlugin.MSG.getMsg( "heapdump.button" );
    }

    @SuppressWarnings( { "SynchronizationOnLocalVariableOrMethodParameter", "WaitNotInSynchronizedContext" } )
    @Override
    public void generateDump() throws IOException {

        synchronized( pendingDeletes ) {
            // A second caller does not start its own dump; it waits for the running one.
            if( dumpInProgress ) {
                // we will wait until the pending create is done
                try {
                    // wait releases the lock while blocked. If interrupted, the error is logged
                    // and the method returns without producing a dump.
                    pendingDeletes.wait();
                } catch( InterruptedException ex ) {
                    DiagnosticsUtils.LOGGER.error( ex );
                }
                // the pending dump is used
                return;
            }
            dumpInProgress = true;
        }
        try {
            // Runs outside the lock, so other callers can enter, see the flag and wait.
            createDump();
            
        } finally {
            // The finally block clears the flag and wakes waiters even if the dump fails. Without
            // it, later callers would wait forever.
            synchronized( pendingDeletes ) {
                // mark as done
                dumpInProgress = false;
                // notify all waiting threads
                pendingDeletes.notifyAll();
            }
        }
    }

    private void createDump() throws IOException {

        // Removes the previous zip and any files whose earlier deletion failed before a new dump
        // is made.
        deleteStaleDumps();
        File tmpDump = null;
        try {
            tmpDump = HeapDumper.dumpHeap();
            File zipped = zipDumpFile( tmpDump );
            // The zip stays on disk for download and is removed at the latest at shutdown.
            ShutdownManager.deleteOnShutdown( zipped );
            // store it in a defined state
            dumpFile = zipped;

        } finally {
            // The raw dump is no longer needed once zipped. If it cannot be deleted now,
            // deleteStaleDumps retries later.
            if( tmpDump != null ) {
                if( !tmpDump.delete() ) {
                    ShutdownManager.deleteOnShutdown( tmpDump );
                    pendingDeletes.add( tmpDump );
                }
            }
        }
    }

    /**
     * Opens the zip file as a NIO file system through a jar: URI.
     */
    static FileSystem openZipFileSystem( File zipFile ) throws IOException {

        Map<String, Object> env = new HashMap<>();
        // "create" lets the zip provider create the archive when it does not exist, and
        // "useTempFile" has it stage written entries in a temporary file.
        env.put( "create", "true" );
        env.put( "useTempFile", Boolean.TRUE );
        try {
            // If the URI is rejected, the path is retried with each percent sign written as %25.
            return FileSystems.newFileSystem( URI.create( "jar:file:" + zipFile.toURI().getRawPath() ), env );
        } catch( IllegalArgumentException ex ) {
            // retry with escaped percent signs in the path
            return FileSystems.newFileSystem( URI.create( "jar:file:" + zipFile.toURI().getRawPath().replace( "%", "%25" ) ), env );
        }
    }

    /**
     * Zip the provided dump file to reduce its size.
     *
     * @param dumpFile the dump file
     * @return the zipped file
     * @throws IOException to handle it with an error to the client side
     */
    private File zipDumpFile( File dumpFile ) throws IOException {

        // The temp file only reserves a unique name. It is deleted so the zip provider creates the
        // archive itself under that name.
        File zipFile = File.createTempFile( "inetheapDump", ".zip" );
        zipFile.delete();
        String dumpFilename = dumpFile.getName();
        // Takes the text after the last dot. For example, "inetHeapDump123.hprof" gives "hprof",
        // so the entry is named "/heapdump.hprof".
        String extension = dumpFilename.substring( dumpFilename.lastIndexOf( '.' ) + 1 );
        FileSystem zipfs = openZipFileSystem( zipFile );
        Path zipEntryPath = zipfs.getPath( "/heapdump." + extension );
        // The output stream is closed before zipfs, so the entry is fully written when the archive
        // is finalized.
        try (OutputStream out = new FastBufferedOutputStream( Files.newOutputStream( zipEntryPath, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE ) )) {

            try (InputStream in = new FastBufferedInputStream( new FileInputStream( dumpFile ) )) {
                IOFunctions.copyData( in, out );
            }
        } finally {
            // Important!!! must be closed to release the zip file.
            zipfs.close();
        }
        dumpFile.delete();
        return zipFile;
    }

    /**
     * Tries to delete the previous zip first, then retries every pending file and keeps only those
     * that still cannot be deleted.
     */
    static void deleteStaleDumps() {
        if( dumpFile != null && dumpFile.exists() ) {
            ///Files.delete is used here because we care about the reason why it failed
            try {
                Files.delete( dumpFile.toPath() );
            } catch( IOException e ) {
                DiagnosticsUtils.LOGGER.debug( e );
                // The zip whose deletion failed is kept for the next retry round.
                pendingDeletes.add( dumpFile );
            }
        }
        // Entries are removed through the iterator so the list can change while it is being
        // walked.
        Iterator it = pendingDeletes.iterator();
        while( it.hasNext() ) {
            File file = (File) it.next();
            if( file.delete() ) {
                it.remove();
            }
        }
    }

    @Override
    public void includeDump( final HttpServletResponse response ) throws IOException {

        // Serves the most recent dump; before a dump has been generated the file is null and the
        // answer is 404.
        sendDumpFile( response, getDumpFile() );
    }

    private void sendDumpFile( HttpServletResponse response, File zipFile ) throws IOException {

        if( zipFile == null ) {
            response.setStatus( HttpServletResponse.SC_NOT_FOUND );
            return;
        }
        try (InputStream in = new FileInputStream( zipFile )) {
            response.setContentType( "application/zip" );
            // The length comes from the file size, set before the bytes are streamed.
            response.setContentLengthLong( zipFile.length() );
            // The browser is offered the file under the fixed name heapdump.zip.
            ServletUtils.setContentDisposition( response, "heapdump.zip", false );
            response.setHeader( "Content-Transfer-Encoding", "binary" );
            response.setStatus( HttpServletResponse.SC_OK );
            IOFunctions.copyData( new FastBufferedInputStream( in ), response.getOutputStream() );
        }
    }

    /**
     * Hands includeDump the zip recorded by the latest createDump.
     */
    static synchronized File getDumpFile() {
        return dumpFile;
    }
}
