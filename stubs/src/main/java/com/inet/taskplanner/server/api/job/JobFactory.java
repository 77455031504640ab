// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.job;

import com.inet.id.GUID;
import com.inet.plugin.NamedExtension;
import com.inet.taskplanner.server.api.error.ValidationException;
import com.inet.taskplanner.server.api.result.ResultFlavor;

import java.util.List;

/** Extension that defines a task-planner job type. */
public abstract class JobFactory<J extends Job> implements NamedExtension {
    private final String extensionName;

    protected JobFactory(String extensionName) {
        this.extensionName = extensionName;
    }

    @Override
    public String getExtensionName() {
        return extensionName;
    }

    public abstract List<ResultFlavor> getResultFlavors(JobDefinition definition);

    public abstract JobInfo getInformation(GUID taskId);

    public abstract JobSummaryInfo getSummary(JobDefinition definition);

    protected abstract void validate(JobDefinition definition, GUID taskId) throws ValidationException;

    protected abstract void validateCondition(JobDefinition definition) throws ValidationException;

    protected abstract J createInstanceFrom(JobDefinition definition, GUID taskId);

    /** Stand-in hook for the host's task planner: validates the job and its condition, then creates the job. */
    public final J create(JobDefinition definition, GUID taskId) throws ValidationException {
        validate(definition, taskId);
        validateCondition(definition);
        return createInstanceFrom(definition, taskId);
    }
}
