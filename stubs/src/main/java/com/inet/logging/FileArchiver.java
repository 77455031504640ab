// Stand-in for the host server's API: an event log that rolls its CSV file into zip archives.
package com.inet.logging;

import java.io.File;

public interface FileArchiver {
    /** @return the newest modification time of the log and its archives, 0 without any */
    long lastModified();

    /** @return the archive zip files, oldest first, each holding "<name>.csv" */
    File[] listSortedArchives();
}
