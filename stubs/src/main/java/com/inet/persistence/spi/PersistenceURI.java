// Stand-in for the host server's API: the location of the configured persistence.
package com.inet.persistence.spi;

import com.inet.persistence.Persistence;
import com.inet.persistence.file.FilePersistence;

public class PersistenceURI {
    public static String getPersistenceURI() {
        return ((FilePersistence)Persistence.getInstance()).getPersistenceFolder().toUri().toString();
    }
}
