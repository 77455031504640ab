// Stand-in for the host server's API: told about each finished job.
package com.inet.thread.job;

public interface JobDoneListener {
    void jobDone( JobInfo jobInfo );
}
