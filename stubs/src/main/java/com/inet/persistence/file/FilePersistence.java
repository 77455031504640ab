// Stand-in for the host server's API: a persistence in the file system.
package com.inet.persistence.file;

import com.inet.persistence.Persistence;

import java.nio.file.Path;

public abstract class FilePersistence extends Persistence {
    public abstract Path getPersistenceFolder();
}
