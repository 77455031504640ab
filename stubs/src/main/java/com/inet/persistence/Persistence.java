// Stand-in for the host server's API: the server's data store, a folder (setting "data.folder").
package com.inet.persistence;

import com.inet.config.ConfigurationManager;
import com.inet.persistence.file.FilePersistence;
import com.inet.persistence.file.FolderPersistence;

import java.nio.file.Path;
import java.nio.file.Paths;

public abstract class Persistence {
    private static FilePersistence instance;

    /** @return the persistence over the folder "data.folder" of the current configuration */
    public static synchronized Persistence getInstance() {
        String folder = ConfigurationManager.getInstance().getCurrent().get( "data.folder" );
        Path path = (folder == null || folder.isBlank() ? Paths.get( System.getProperty( "java.io.tmpdir" ), "standin-data" ) : Paths.get( folder )).toAbsolutePath().normalize();
        if( instance == null || !instance.getPersistenceFolder().equals( path ) ) {
            instance = new FolderPersistence( path );
        }
        return instance;
    }

    public static boolean isFilePersistence() {
        return getInstance() instanceof FilePersistence;
    }

    /** @return the entry of a path relative to the persistence root; it need not exist */
    public abstract PersistenceEntry resolve( String path );

    public abstract EventLogPersistence getEventLogPersistence( String name );

    public abstract int getNodeCount();
}
