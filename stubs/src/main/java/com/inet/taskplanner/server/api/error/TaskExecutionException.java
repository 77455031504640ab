// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.error;

/** Failure of a job run. */
public class TaskExecutionException extends Exception {
    public TaskExecutionException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
