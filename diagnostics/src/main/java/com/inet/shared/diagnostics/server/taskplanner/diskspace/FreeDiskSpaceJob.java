/*
 * Task planner job that measures the disk space of every known location and triggers when any
 * location has less room than the threshold configured for it. run() stores the measurements that
 * evaluateCondition() then reads.
 */
package com.inet.shared.diagnostics.server.taskplanner.diskspace;

import com.inet.taskplanner.server.api.error.TaskExecutionException;
import com.inet.taskplanner.server.api.job.ConditionDefinition;
import com.inet.taskplanner.server.api.job.Job;
import com.inet.taskplanner.server.api.job.JobResultContainer;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.annotation.Nonnull;

/**
 * Job to check available disk space.
 */
public class FreeDiskSpaceJob extends Job {

    /**
     * Shares the static provider cache with every other DiskSpaceProviders instance.
     */
    private static final DiskSpaceProviders registry = new DiskSpaceProviders();

    private Map<String, DiskSpace> diskSpaces;

    public FreeDiskSpaceJob(ConditionDefinition condition) {
        super(condition);
        // Before any run the map is empty, so evaluateCondition() returns false.
        this.diskSpaces = new HashMap<>();
    }

    @Override
    protected JobResultContainer run() throws TaskExecutionException {
        this.diskSpaces = registry.getDiskSpaces();
        return DiskSpaceResultContainer.createResult(diskSpaces);
    }

    @Override
    protected boolean evaluateCondition(@Nonnull ConditionDefinition condition) {
        for (Entry<String, DiskSpace> entry: diskSpaces.entrySet()) {
            // A missing, empty or non-numeric threshold parses to 0, which only exceeds a negative
            // measurement.
            long expected = DiskSpaceResultContainer.parseMegabytes(condition.getProperty(entry.getKey()));
            // The smaller of free and usable space counts; with 10 GB free but 8 GB usable, a 9000
            // MB threshold (about 8.8 GB) triggers.
            long available = Math.min(entry.getValue().getFree(), entry.getValue().getUsable());
            if (expected > available) {
                return true;
            }
        }
        return false;
    }

}
