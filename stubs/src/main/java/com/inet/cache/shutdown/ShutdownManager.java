// Stand-in for the host server's API: runs finalizers and deletes files when the host stops (PluginHost.stop()).
package com.inet.cache.shutdown;

import com.inet.logging.LogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ShutdownManager {
    private static final Set<ShutdownFinalizer> FINALIZERS = new LinkedHashSet<>();
    private static final Set<File> FILES = new LinkedHashSet<>();
    private static boolean shuttingDown;

    public static synchronized void add( ShutdownFinalizer finalizer ) {
        FINALIZERS.add( finalizer );
    }

    /** @throws IllegalStateException when the shutdown is in progress */
    public static synchronized void remove( ShutdownFinalizer finalizer ) {
        if( shuttingDown ) {
            throw new IllegalStateException( "Shutdown in progress" );
        }
        FINALIZERS.remove( finalizer );
    }

    public static synchronized void deleteOnShutdown( File file ) {
        FILES.add( file );
    }

    /** Runs the finalizers still registered, then deletes the files; called by PluginHost.stop() after the plug-ins are reset. */
    public static void runAll() {
        List<ShutdownFinalizer> finalizers;
        synchronized( ShutdownManager.class ) {
            shuttingDown = true;
            finalizers = new ArrayList<>( FINALIZERS );
        }
        for( ShutdownFinalizer finalizer : finalizers ) {
            try {
                finalizer.shutdown();
            } catch( Throwable e ) {
                LogManager.getLogger( "Shutdown" ).error( e );
            }
        }
        synchronized( ShutdownManager.class ) {
            FILES.forEach( File::delete );
            FILES.clear();
            FINALIZERS.clear();
            shuttingDown = false;
        }
    }
}
