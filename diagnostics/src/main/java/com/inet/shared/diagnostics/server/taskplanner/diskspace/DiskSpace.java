package com.inet.shared.diagnostics.server.taskplanner.diskspace;

import com.inet.annotations.InternalApi;
import com.inet.shared.diagnostics.shared.DiskSpaceLocationProvider;

import java.io.File;
import java.util.function.Function;

/**
 * This class represents space details of a specified location.
 */
@InternalApi
public class DiskSpace {

    private long total;

    private long usableSpace;

    private long freeSpace;

    /**
     * transient, so Java serialization skips it and a deserialized instance returns null from
     * getProvider().
     */
    private transient DiskSpaceLocationProvider provider;

    /**
     * Build a DiskSpace of the location as defined by the specified DiskSpaceLocationProvider.
     */
    public static DiskSpace forLocationProvider(DiskSpaceLocationProvider provider) {
        DiskSpace directorySpace = new DiskSpace();
        File location = provider.getLocation();
        directorySpace.provider = provider;

        // Each value walks up the folder tree on its own, so total, usable and free may come from
        // different ancestors.
        directorySpace.total = querySpace(location, (File folder) -> { return folder.getTotalSpace(); });
        directorySpace.usableSpace = querySpace(location, (File folder) -> { return folder.getUsableSpace(); });
        directorySpace.freeSpace = querySpace(location, (File folder) -> { return folder.getFreeSpace(); });

        return directorySpace;
    }

    /*
     * Queries the value for the given location. If the result is zero, the parent folders are queried
     * until a non-zero value is found or no parent is left.
     */
    private static long querySpace(File directory, Function<File, Long> queryFunction) {
        long queryResult = 0;
        // File returns 0 for a path that does not name a partition, such as a folder not yet
        // created, so the parent is tried instead. The result is 0 only when the path is null or
        // every ancestor also gives 0.
        while (directory != null && (queryResult = queryFunction.apply(directory)) == 0) {
            directory = directory.getParentFile();
        }
        return queryResult;
    }

    public long getTotal() {
        return this.total;
    }

    public long getFree() {
        return this.freeSpace;
    }

    public long getUsable() {
        return this.usableSpace;
    }

    public DiskSpaceLocationProvider getProvider() {
        return this.provider;
    }

}
