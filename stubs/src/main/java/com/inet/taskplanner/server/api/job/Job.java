// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.job;

import com.inet.taskplanner.server.api.error.TaskExecutionException;

import java.util.Map;

/** One runnable job, created by a JobFactory. */
public abstract class Job {
    private final ConditionDefinition condition;

    protected Job(ConditionDefinition condition) {
        this.condition = condition;
    }

    protected abstract JobResultContainer run() throws TaskExecutionException;

    protected abstract boolean evaluateCondition(ConditionDefinition condition);

    /** Stand-in hook for the host's task planner: runs the job. */
    public final JobResultContainer execute() throws TaskExecutionException {
        return run();
    }

    /** Stand-in hook: after execute(), whether the job's condition (empty if none) is met. */
    public final boolean isConditionMet() {
        return evaluateCondition(condition != null ? condition : new ConditionDefinition(Map.of()));
    }
}
