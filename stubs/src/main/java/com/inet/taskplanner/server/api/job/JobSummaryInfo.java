// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.job;

import com.inet.taskplanner.server.api.common.SummaryEntry;

import java.util.List;

/** Summary of a configured job: facts and label/value entries. */
public class JobSummaryInfo {
    private final List<String> facts;
    private final List<SummaryEntry> entries;

    public JobSummaryInfo(List<String> facts, List<SummaryEntry> entries) {
        this.facts = facts;
        this.entries = entries;
    }

    public List<SummaryEntry> getEntries() {
        return entries;
    }
}
