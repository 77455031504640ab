package com.inet.shared.statistics.server.entries.jobs;

import com.inet.lib.json.Json;
import com.inet.shared.statistics.api.StatisticsMemory;
import com.inet.thread.job.JobDoneListener;
import com.inet.thread.job.JobInfo;
import com.inet.thread.job.manager.JobManager;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * logs all last finished jobs
 */
public class LastFinishedJobs extends StatisticsMemory implements JobDoneListener
{
    /**
     * Guarded by synchronizing on the list itself, because jobDone and mergeJobs may run on
     * different threads. jobDone keeps it at 5000 entries or fewer.
     */
    private List<JobInfo> jobs = new ArrayList<>();

    /**
     * Registers this instance as listener for finished jobs.
     */
    public LastFinishedJobs()
    {
        // Every instance registers itself, so each one created receives all job-done callbacks.
        JobManager.instance().addJobDoneListener(this);
    }

    /**
     * @param merged the jobs collected so far, can be null
     * @param takeSnapshot not used
     * @param clearAfter true, to clear the collected jobs after merging
     * @return ArrayList of the merged jobs, at most 5000
     */
    public ArrayList<JobInfo> mergeJobs( @Nullable ArrayList<JobInfo> merged,
                                   boolean takeSnapshot,
                                   boolean clearAfter )
    {
        if( merged == null )
        {
            merged = new ArrayList<>();
        }
        else
        {
            // Copied so that the caller's list is never modified.
            merged = new ArrayList<>( merged );
        }
        synchronized( jobs )
        {
            merged.addAll( jobs );
            // Oldest entries are removed from the front until 5000 remain. For example, 4990
            // merged plus 20 new gives 5010, so the first 10 are dropped.
            while( merged.size() > 5000 )
            {
                merged.remove( 0 );
            }
            if (clearAfter) {
                jobs.clear();
            }
        }
        return merged;
    }

    /**
     * @param json the JSON data
     * @return ArrayList of all the jobs which are parsed from json
     */
    public ArrayList<JobInfo> parseJobs( String json )
    {
        return ( ArrayList<JobInfo> )new Json().fromJson( json, ArrayList.class, new Type[] { JobInfo.class } );
    }

    /** 
    * {@inheritDoc} 
    */
    @Override
    public String getKey()
    {
        return "lastFinishedJobs";
    }

    /**
     * add the finished job, it is merged in mergeJobs
     * {@inheritDoc}
     */
    @Override
    public void jobDone( JobInfo jobInfoModel )
    {
        synchronized( jobs )
        {
            jobs.add( jobInfoModel );
            // Jobs are added one at a time, so a single removal keeps the cap.
            if( jobs.size() > 5000 )
            {
                jobs.remove( 0 );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Serializable fromJson( String json )
    {
        return parseJobs( json );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Serializable update( @Nullable Serializable memory, boolean takeSnapshot, boolean clearAfter )
    {
        return mergeJobs( ( ArrayList<JobInfo> )memory, takeSnapshot, clearAfter );
    }
}
