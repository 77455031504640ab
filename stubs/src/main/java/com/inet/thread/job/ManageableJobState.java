// Stand-in for the host server's API: the states of a job.
package com.inet.thread.job;

public enum ManageableJobState {
    READY, STARTING, STARTED, PAUSING, PAUSED, TERMINATING, FINISHED
}
