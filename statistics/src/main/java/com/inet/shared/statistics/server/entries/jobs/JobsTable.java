/*
 * Builds the rows of a table of jobs from the LastFinishedJobs container, one row per job that
 * passes the time-range and user filters. getData parses both filters, drops jobs older than the
 * chosen age limit and resolves a name for each owner. It then fills six cells whose sort values
 * and display texts come from stateText, formatDate, formatDuration and detailsText. Date
 * formatters are cached per locale across calls, so formatDate is synchronized and sets the client
 * time zone before each use.
 */
package com.inet.shared.statistics.server.entries.jobs;

import com.inet.http.servlet.ClientLocale;
import com.inet.http.servlet.ClientTimezone;
import com.inet.id.GUID;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.table.StatisticsTable;
import com.inet.shared.statistics.api.table.TableData;
import com.inet.shared.statistics.api.table.TableData.ColumnType;
import com.inet.shared.statistics.api.table.TableData.TableCell;
import com.inet.shared.statistics.api.table.TableData.TableHeader;
import com.inet.shared.statistics.api.table.TableData.TableSort;
import com.inet.shared.statistics.server.entries.jobs.JobsEntry.ExecTimeRange;
import com.inet.shared.statistics.server.entries.memory.MemoryLoadStatistics;
import com.inet.thread.job.JobInfo;
import com.inet.thread.job.ManageableJobState;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * {@link StatisticsTable} generator for a view showing the recently executed and currently running
 * jobs.
 *
 */
public class JobsTable extends StatisticsTable
{
  /**
   * Date-time formatters keyed by locale and shared by all calls. They are touched only inside the
   * synchronized formatDate, because neither HashMap nor DateFormat supports concurrent use.
   */
  private HashMap<Locale, DateFormat> dateFormats = new HashMap<Locale, DateFormat>();

  private LastFinishedJobs jobs;

  /**
   * Maximum job age in milliseconds for each time-range option. any maps to Long.MAX_VALUE, so its
   * cut-off, now minus that value, lies far in the past and drops no job with a normal submit
   * date. getData expects an entry for every enum constant.
   */
  private HashMap<ExecTimeRange, Long> ageLimits = new HashMap<ExecTimeRange, Long>()
  {
    {
      put( ExecTimeRange.any, Long.MAX_VALUE );
      put( ExecTimeRange.oneDay, TimeUnit.DAYS.toMillis( 1 ) );
      put( ExecTimeRange.threeDays, TimeUnit.DAYS.toMillis( 3 ) );
      put( ExecTimeRange.sevenDays, TimeUnit.DAYS.toMillis( 7 ) );
      put( ExecTimeRange.forteenDays, TimeUnit.DAYS.toMillis( 14 ) );
      put( ExecTimeRange.thirtyDays, TimeUnit.DAYS.toMillis( 30 ) );
      put( ExecTimeRange.ninetyDays, TimeUnit.DAYS.toMillis( 90 ) );

    }
  };


  /**
   * @param jobs the jobs data-container to use as our source
   */
  public JobsTable( LastFinishedJobs jobs )
  {
    this.jobs = jobs;
  }

  @Override
  public String getTitle()
  {
    return StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.table.title" );
  }

  @Override
  public @Nonnull String getExtensionName()
  {
    return "jobs_table";
  }

  @Override
  public TableData getData( Map<String, String> filterSettings )
  {
    ArrayList<JobInfo> data = (ArrayList<JobInfo>)jobs.getUpdatedValue();

    TableHeader[] header = new TableHeader[] {
                                                new TableHeader( ColumnType.string,
                                                                 "jobs.job",
                                                                 StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.table.job" ) ),
                                                new TableHeader( ColumnType.number,
                                                                 "jobs.state",
                                                                 StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.table.state" ) ),
                                                new TableHeader( ColumnType.string,
                                                                 "jobs.user",
                                                                 StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.table.user" ) ),
                                                new TableHeader( ColumnType.number,
                                                                 "jobs.added",
                                                                 StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.table.added" ) ),
                                                new TableHeader( ColumnType.number,
                                                                 "jobs.uptime",
                                                                 StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.table.uptime" ) ),
                                                new TableHeader( ColumnType.details,
                                                                 StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.table.details" ) ) };

    UserManager userManager = UserManager.getInstance();

    GUID filterUserId = null;
    boolean filterByUser = false;
    try
    {
      // Any exception thrown in this block is swallowed and leaves filterByUser false, so no user
      // filter applies. The all-users group id turns the filter off the same way.
      filterUserId = GUID.valueOf( filterSettings.get( JobsEntry.JOBS_ID ) );
      if( filterUserId.equals( UsersAndGroups.GROUPID_ALLUSERS ) )
      {
        filterUserId = null;
      }
      filterByUser = filterUserId != null;
    }
    catch( Exception e )
    {
      // accept null as default value
    }

    ExecTimeRange execTimeRangeFilter = ExecTimeRange.any;
    try
    {
      String execRangeFilter = filterSettings.get( JobsEntry.JOBS_EXECTIME );
      if( execRangeFilter != null )
      {
        // An unknown name throws IllegalArgumentException and the range stays any.
        execTimeRangeFilter = ExecTimeRange.valueOf( execRangeFilter );
      }
    }
    catch( IllegalArgumentException e )
    {
      // ignore it if we couldn't parse the value
    }
    long currentTime = System.currentTimeMillis();
    TableData tableData = new TableData( header );
    for( JobInfo job : data )
    {
      // Skips a job submitted before now minus the range's age limit. Example: with oneDay, a job
      // submitted 25 hours ago lies before the cut-off 24 hours ago and is left out.
      if( currentTime - Objects.requireNonNull( ageLimits.get( execTimeRangeFilter ) ).longValue() > job.getSubmitDate() )
      {
        continue;
      }
      // Cells follow the header order. The state cell sorts by ordinal*10000 + progress, so rows
      // group by state first and by progress within a state: ordinal 2 at 45% gives 20045. The
      // added and uptime cells keep raw milliseconds as sort values beside their formatted text.
      TableCell[] cells = new TableCell[header.length];
      String userName = null;
      // The owner's name comes from the account's display name first, then from the name stored on
      // the job, then from a localized unknown label.
      GUID userId = job.getUserId();
      if( userId != null )
      {
        UserAccount userAccount = userManager.getUserAccount( userId );
        if( userAccount != null )
        {
          userName = userAccount.getDisplayName();
        }
      }
      if( userName == null )
      {
        userName = job.getUserName();
      }
      if( userName == null )
      {
        userName = StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.table.user.unknown" );
      }
      // only put details in table if job is owned by selected user
      if( filterByUser && userId != null
          && !Objects.requireNonNull( filterUserId ).toString().equals( userId.toString() ) )
      {
        // Jobs without a user id pass this check, so they stay listed under any user filter. Ids
        // are compared by their string form.
        continue;
      }

      // adds "job"
      cells[0] = new TableData.TableCell<String>( job.getName() );
      // adds "state"
      cells[1] =
               new TableData.TableCell<Integer>( Integer.valueOf( job.getState().ordinal() * 10000
                                                                  + job.getProgress() ),
                                                 stateText( job.getState(), job.getProgress() ) );
      // adds "user"
      cells[2] = new TableData.TableCell<String>( userName );
      // adds "added"
      cells[3] = new TableData.TableCell<Long>( Long.valueOf( job.getSubmitDate() ),
                                                formatDate( job.getSubmitDate() ) );
      // adds "uptime"
      cells[4] =
               new TableData.TableCell<Long>( Long.valueOf( job.getElapsedExecutionTime() ),
                                              formatDuration( job.getElapsedExecutionTime() ) );
      // adds details
      cells[5] = new TableData.TableCell<String>( detailsText( job ) );
      tableData.addRow( cells );
    }
    // Default sort is on the added column, whose sort value is the raw submit time.
    tableData.setSort( new TableSort( "jobs.added", true ) );
    return tableData;
  }

  /**
   * @param job the job to describe
   * @return the text for details column
   */
  private String detailsText( JobInfo job )
  {
    // Builds lines for memory (swap size in parentheses), object handles, the client address when
    // set and the failure trace when present.
    StringBuilder details = new StringBuilder();

    details.append( StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.details.memory" ) ).append( ": " );
    details.append( MemoryLoadStatistics.formatBytes( job.getMemorySize() ) )
        .append( " (" )
        .append( MemoryLoadStatistics.formatBytes( job.getSwapSize() ) )
        .append( ")" );
    details.append( "\n" );

    details.append( StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.details.objecthandles" ) )
        .append( ": " );
    details.append( job.getObjectHandles() );
    details.append( "\n" );

    if( job.getClientaddress() != null )
    {
      details.append( StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.details.clientadress" ) )
          .append( ": " );
      details.append( job.getClientaddress() );
      details.append( "\n" );
    }
    String failureTrace = job.getFailureTrace();

    if( failureTrace != null )
    {
      details.append( StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.details.stacktraces" ) )
          .append( ": " );
      // Tabs become four spaces and each following line gets a four-space indent. Only then do all
      // spaces, the new ones included, become non-breaking spaces (U+00A0); in the other order the
      // indent would stay ordinary spaces.
      details.append( failureTrace.replace( "\t", "    " ).replace( "\n", "\n    " ).replace( " ", "\u00A0" ) );
    }

    return details.toString();
  }

  /**
   * Generate a user friendly string display for the current job state
   * 
   * @param state the JobInfo.getState()
   * @param progress how much of this job is done.
   * @return the user friendly string to display to the user.
   */
  private String stateText( ManageableJobState state, int progress )
  {
    StringBuilder builder = new StringBuilder();
    // The label key is built from the state's toString value.
    builder.append( StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.table.state." + state.toString() ) );
    // The percentage is added only when progress is not 100 and the state is not FINISHED.
    // Example: progress 40 in any other state gives the label followed by ", 40%".
    if( progress != 100 && !state.equals( ManageableJobState.FINISHED ) )
    {
      builder.append( ", " ).append( progress ).append( "%" );
    }
    return builder.toString();
  }

  /**
   * Formats as a medium date plus a short time in the client locale, creating that locale's
   * formatter on first use.
   */
  private synchronized String formatDate( long timestamp )
  {
    DateFormat dateFormat = dateFormats.get( ClientLocale.getThreadLocale() );
    if( dateFormat == null )
    {
      dateFormat = DateFormat.getDateTimeInstance( DateFormat.MEDIUM,
                                                   DateFormat.SHORT,
                                                   ClientLocale.getThreadLocale() );
      dateFormats.put( ClientLocale.getThreadLocale(), dateFormat );
    }
    // Set on every call because one cached formatter per locale is shared by clients that may sit
    // in different time zones.
    dateFormat.setTimeZone( ClientTimezone.getTimeZone() );
    // DateFormat.format(Object) reads a Number as epoch milliseconds.
    return dateFormat.format( Long.valueOf( timestamp ) );
  }

  /**
   * Method formatting a duration given in millis into Hours Minutes Seconds milliseconds
   * 
   * @param runningmillis the duration in milliseconds
   * @return the duration as String in the format [XXh XXmin XX.XXXs]
   */
  public String formatDuration( long runningmillis )
  {
    // Each unit is a total, and each lower part subtracts the next larger total. Example:
    // 3,725,042 ms gives 1h, 62-60 = 2min and 3725-3720 = 5 s with 042 ms, so "1h 2min 5.042s ".
    // The checks use totals, so a zero part after a non-zero one still appears: 3,605,000 ms gives
    // "1h 0min 5.000s ".
    long hours = TimeUnit.MILLISECONDS.toHours( runningmillis );
    long minutes = TimeUnit.MILLISECONDS.toMinutes( runningmillis );
    long seconds = TimeUnit.MILLISECONDS.toSeconds( runningmillis );
    long millis = TimeUnit.MILLISECONDS.toMillis( runningmillis );

    StringBuilder sb = new StringBuilder();

    if( hours > 0 )
    {
      sb.append( hours ).append( "h " );
    }
    if( minutes > 0 )
    {
      sb.append( minutes - TimeUnit.HOURS.toMinutes( hours ) ).append( "min " );
    }
    if( seconds > 0 )
    {
      sb.append( seconds - TimeUnit.MINUTES.toSeconds( minutes ) ).append( "." );
      sb.append( String.format( "%03d", millis - TimeUnit.SECONDS.toMillis( seconds ) ) ).append( "s " );
    }
    else if( millis > 0 )
    {
      // Under one second only milliseconds are written, so 250 gives "250ms ". Zero or negative
      // input leaves the result empty.
      sb.append( millis - TimeUnit.SECONDS.toMillis( seconds ) ).append( "ms " );
    }
    return sb.toString();
  }

}
