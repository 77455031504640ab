// Stand-in for the host server's API: a snapshot of one job of the JobManager.
package com.inet.thread.job;

import com.inet.id.GUID;

import java.io.Serializable;

public class JobInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private ManageableJobState state;
    private int progress;
    private long submitDate;
    private long elapsedExecutionTime;
    private GUID userId;
    private String userName;
    private long memorySize;
    private long swapSize;
    private long objectHandles;
    private String clientaddress;
    private String failureTrace;

    public JobInfo() {
    }

    public JobInfo( String id, String name, ManageableJobState state, int progress, long submitDate, long elapsedExecutionTime, GUID userId, String userName, long memorySize, String clientaddress, String failureTrace ) {
        this.id = id;
        this.name = name;
        this.state = state;
        this.progress = progress;
        this.submitDate = submitDate;
        this.elapsedExecutionTime = elapsedExecutionTime;
        this.userId = userId;
        this.userName = userName;
        this.memorySize = memorySize;
        this.clientaddress = clientaddress;
        this.failureTrace = failureTrace;
    }

    /** @return the id that JobManager.terminateJob takes */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ManageableJobState getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public long getSubmitDate() {
        return submitDate;
    }

    public long getElapsedExecutionTime() {
        return elapsedExecutionTime;
    }

    public GUID getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public long getMemorySize() {
        return memorySize;
    }

    public long getSwapSize() {
        return swapSize;
    }

    public long getObjectHandles() {
        return objectHandles;
    }

    public String getClientaddress() {
        return clientaddress;
    }

    public String getFailureTrace() {
        return failureTrace;
    }
}
