package com.inet.shared.statistics.server.entries.jobs;

import com.inet.annotations.JsonData;
import com.inet.thread.job.JobInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON container for a list of job infos.
 */
@JsonData
public class JobsDetails
{
  private List<JobInfo> entries = new ArrayList<>();

  /**
   * @param jobsInfo the jobs to hold
   */
  public JobsDetails( List<JobInfo> jobsInfo )
  {
    // Keeps the given list itself, replacing the empty default list.
    entries = jobsInfo;
  }
}
