// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.job;

import com.inet.taskplanner.server.api.field.Field;

import java.util.List;

/** Form description of a job's condition. */
public class ConditionInfo {
    private final List<Field> fields;

    public ConditionInfo(List<Field> fields) {
        this.fields = fields;
    }
}
