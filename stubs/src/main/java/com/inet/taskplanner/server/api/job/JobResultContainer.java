// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.job;

import com.inet.taskplanner.server.api.result.Result;
import com.inet.taskplanner.server.api.result.ResultFlavor;

import java.util.List;
import java.util.Map;

/** Results of one job run. */
public abstract class JobResultContainer {
    public JobResultContainer() {
    }

    public abstract List<ResultFlavor> getFlavors();

    public abstract List<Result> getResults(ResultFlavor flavor);

    public abstract Map<String, String> getMetaProperties();

    public abstract void cleanup();
}
