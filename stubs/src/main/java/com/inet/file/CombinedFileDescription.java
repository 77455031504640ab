// Stand-in for the host server's API: publishes a combined file under a resource name.
package com.inet.file;

import com.inet.file.FileCombiner.CombinedFile;

public class CombinedFileDescription {
    private final String appKey;
    private final int priority;
    private final String resourceName;
    private final CombinedFile file;

    public CombinedFileDescription( String appKey, String resourceName, CombinedFile file ) {
        this( appKey, 100, resourceName, file );
    }

    public CombinedFileDescription( String appKey, int priority, String resourceName, CombinedFile file ) {
        this.appKey = appKey;
        this.priority = priority;
        this.resourceName = resourceName;
        this.file = file;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getPriority() {
        return priority;
    }

    public String getResourceName() {
        return resourceName;
    }

    public CombinedFile getCombinedFile() {
        return file;
    }
}
