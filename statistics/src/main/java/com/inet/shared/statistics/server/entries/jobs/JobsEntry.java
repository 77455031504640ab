package com.inet.shared.statistics.server.entries.jobs;

import com.inet.id.GUID;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.StatisticsEntry;
import com.inet.shared.statistics.api.filter.Filter;
import com.inet.shared.statistics.api.filter.SelectFilter;
import com.inet.shared.statistics.api.filter.SelectFilter.LocalizedOption;
import com.inet.thread.job.JobInfo;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;

/**
 * {@link StatisticsEntry} implementation for jobs currently executed or recently finished
 */
public class JobsEntry implements StatisticsEntry
{

  /**
   * this is the entry id and the extension name for the parameter
   */
  public final static String ENTRY_ID = "jobs";

  /**
   * The filter settings id for the user id
   */
  public final static String JOBS_ID = "jobs.id";

  /**
   * The filter settings id for the execution time
   */
  public final static String JOBS_EXECTIME = "jobs.exectime";

  /**
   * the time ranges selectable in the execution time filter
   */
  enum ExecTimeRange
  {
    /**
     * The names serve as option values, message key suffixes and the input of valueOf when
     * settings are parsed. Renaming a constant changes all three. any disables age filtering.
     */
    any,
    oneDay,
    threeDays,
    sevenDays,
    forteenDays,
    thirtyDays,
    ninetyDays
  }

  /**
   * This is the list returned directly by getDataContainerIdList and getDataContainerIds.
   */
  private ArrayList<String> containerIds = new ArrayList<>();

  private LastFinishedJobs jobs;

  /**
   * @param jobs the jobs data-container to use as our source
   */
  public JobsEntry( LastFinishedJobs jobs )
  {
    this.jobs = jobs;
  }

  /**
   * adds an id of a data container that delivers information for this entry.
   * 
   * @param containerId the id of this container as returned from
   *          {@link DataContainer#getExtensionName()}
   */
  public void addDataContainerId( String containerId )
  {
    this.containerIds.add( containerId );
  }

  @Override
  public String getName()
  {
    return StatisticsPlugin.MSG.getMsg( "statistics.entry." + ENTRY_ID );
  }


  /**
   * @return the ids of the data containers that deliver information for this entry
   */
  public ArrayList<String> getDataContainerIdList()
  {
    return containerIds;
  }

  @Override
  public @Nonnull String getExtensionName()
  {
    return ENTRY_ID;
  }

  @Override
  public String getParentId()
  {
    return null;
  }

  @Override
  public List<Filter> getFilters()
  {
    List<Filter> filters = new ArrayList<>();
    List<LocalizedOption> options = new ArrayList<>();
    {
      // The all-users option comes first. Chart and table both treat its id as no user filter.
      options.add( new LocalizedOption( UsersAndGroups.GROUPID_ALLUSERS.toString(),
                                        StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.filter.userid.allusers" ) ) );
      UserManager userManager = UserManager.getInstance();
      // Options are keyed by display name ignoring case. Names that differ only in case collapse
      // into one option holding the id seen last.
      TreeMap<String, GUID> userNameMap = new TreeMap<>( String.CASE_INSENSITIVE_ORDER );
      for( JobInfo job : (ArrayList<JobInfo>)jobs.getUpdatedValue() )
      {
        GUID userId = job.getUserId();
        String userName = job.getUserName();
        if( userId == null )
        {
          // Fallback if the job doesn't store the user id
          userId = GUID.generateNew();
        }
        else
        {
          UserAccount userAccount = userManager.getUserAccount( userId );
          if( userAccount != null )
          {
            userName = userAccount.getDisplayName();
          }
        }
        if( userName == null )
        {
          userName = StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.filter.userid.unknown" );
        }
        userNameMap.put( userName, userId );
      }

      for( Map.Entry<String, GUID> entry : userNameMap.entrySet() )
      {
        options.add( new LocalizedOption( entry.getValue().toString(), entry.getKey() ) );
      }
      filters.add( new SelectFilter( JOBS_ID,
                                     StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.filter.userid" ),
                                     "",
                                     options ) );
    }

    {
      List<LocalizedOption> timeOptions = new ArrayList<>();
      for( ExecTimeRange exeTime : ExecTimeRange.values() )
      {
        String translation = StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.filter.exectime." + exeTime.name() );
        timeOptions.add( new LocalizedOption( exeTime.name(), translation ) );
      }
      // Defaults to any, so by default no jobs are filtered by age.
      SelectFilter selectFilter = new SelectFilter( JOBS_EXECTIME,
                                                    StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.filter.exectime" ),
                                                    ExecTimeRange.any.name(),
                                                    timeOptions );
      filters.add( selectFilter );

    }

    return filters;
  }

  @Override
  public List getDataContainerIds()
  {
    return getDataContainerIdList();
  }
}
