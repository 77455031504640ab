// Stand-in for the host server's API: the hard-disk cache writer; only its default folder.
package com.inet.cache.internal;

import java.io.File;

public class HardDiskExternalDataWriterFactory {
    /** @return the default folder of the hard-disk cache: null, the stand-in keeps no cache on disk */
    public static File getDefaultDir() {
        return null;
    }
}
