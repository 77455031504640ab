package com.inet.shared.diagnostics.widgets.benchmark.tasks.harddisk;

import com.inet.annotations.JsonData;

/**
 * Test result containing the remaining hard disk space.
 *
 */
@JsonData
public class HarddiskTestMeasurement {
    /**
     * Set to -1 when the measurement failed; the message then carries the reason.
     */
    private long freeSpaceInBytes;

    /**
     * Empty string when the measurement succeeded.
     */
    private String message;

    /**
     * @param freeSpaceInBytes remaining hard disk space
     * @param message          message to display in the client application
     */
    public HarddiskTestMeasurement(long freeSpaceInBytes, String message) {
        super();
        this.freeSpaceInBytes = freeSpaceInBytes;
        this.message = message;
    }

    /**
     * @return free disk space in bytes
     */
    public long getFreeSpaceInBytes() {
        return freeSpaceInBytes;
    }

    /**
     * @return error message
     */
    public String getMessage() {
        return message;
    }

}
