// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.job;

import com.inet.taskplanner.server.api.result.FileResult;
import com.inet.taskplanner.server.api.result.Result;
import com.inet.taskplanner.server.api.result.ResultFlavor;
import com.inet.taskplanner.server.api.result.StringTextResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A JobResultContainer over a list of text and file results. */
public class ResultContainer extends JobResultContainer {
    private final List<Result> results;

    public ResultContainer(List<Result> results) {
        this.results = new ArrayList<>(results);
    }

    private static ResultFlavor flavorOf(Result result) {
        return result instanceof FileResult ? ResultFlavor.FILE : result instanceof StringTextResult ? ResultFlavor.TEXT : ResultFlavor.NONE;
    }

    @Override
    public List<ResultFlavor> getFlavors() {
        return results.stream().map(ResultContainer::flavorOf).distinct().toList();
    }

    @Override
    public List<Result> getResults(ResultFlavor flavor) {
        return results.stream().filter(r -> flavorOf(r) == flavor).toList();
    }

    @Override
    public Map<String, String> getMetaProperties() {
        return Map.of();
    }

    @Override
    public void cleanup() {
        for (Result result : results) {
            if (result instanceof FileResult file) {
                try {
                    file.cleanup();
                } catch (Exception e) {
                    // nothing left to do
                }
            }
        }
    }
}
