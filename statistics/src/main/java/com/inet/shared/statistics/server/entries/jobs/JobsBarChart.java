/*
 * Builds a bar chart of how many jobs were submitted in each one-hour bucket, taken from the
 * LastFinishedJobs container. getData reads the user and time-range filters and walks every job
 * once. Through countJob it fills per-bucket totals and per-user counts. Each bucket then becomes
 * a point whose hover text appendUserDetails completes with a per-user breakdown. The points are
 * sorted by time, inner points of flat runs are dropped, and the x axis is sized from the earliest
 * submit time to the latest submit or end time seen.
 */
package com.inet.shared.statistics.server.entries.jobs;

import com.inet.http.servlet.ClientLocale;
import com.inet.id.GUID;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.chart.ChartData;
import com.inet.shared.statistics.api.chart.StatisticChart;
import com.inet.shared.statistics.api.chart.options.Axis;
import com.inet.shared.statistics.api.chart.options.Axis.TickFormat;
import com.inet.shared.statistics.api.chart.options.ChartOptions;
import com.inet.shared.statistics.api.chart.plots.Bars;
import com.inet.shared.statistics.api.chart.plots.Markers;
import com.inet.shared.statistics.api.chart.plots.Plot;
import com.inet.shared.statistics.api.chart.plots.Serie;
import com.inet.shared.statistics.server.entries.jobs.JobsEntry.ExecTimeRange;
import com.inet.thread.job.JobInfo;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * {@link StatisticChart} generator for a chart showing the executed jobs over a specific time.
 *
 */
public class JobsBarChart extends StatisticChart
{

  /**
   * Width of one bucket in milliseconds; a bucket index is submitDate / bucketMillis. The day
   * offsets in getData (24 buckets per day) and the seven-day default view both count buckets as
   * hours.
   */
  private long bucketMillis = TimeUnit.HOURS.toMillis( 1 );

  /**
   * Job source; getData casts its getUpdatedValue result to an ArrayList of JobInfo.
   */
  private LastFinishedJobs jobs;

  /**
   * @param jobs the jobs data-container to use as our source
   */
  public JobsBarChart( LastFinishedJobs jobs )
  {
    this.jobs = jobs;
  }

  @Override
  public @Nonnull String getExtensionName()
  {
    return JobsEntry.ENTRY_ID + "_barchart";
  }

  @Override
  public String getTitle()
  {
    return StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.barchart.title" );
  }

  @Override
  public ChartData getData( Map<String, String> filterSettings )
  {
    // create the main serie used for all values
    Serie dataSerie = new Serie();
    // create a map of all count values
    long currTime = System.currentTimeMillis();
    // Index of the bucket holding the current time, the reference point for the time-range
    // cut-off.
    long currBucket = currTime / bucketMillis;
    // Maps bucket index to job total, including zero totals added as padding by countJob. The next
    // two maps hold user id to hover name, and bucket to per-user counts.
    HashMap<Long, Long> bucketCounter = new HashMap<>();
    HashMap<GUID, String> userNameMap = new HashMap<>();
    HashMap<Long, HashMap<GUID, Integer>> userCounter = new HashMap<>();

    GUID filterUserId = null;
    ExecTimeRange execTimeRangeFilter = ExecTimeRange.any;
    if( filterSettings != null )
    {
      // Choosing the all-users group means no user filter, which is held as null.
      filterUserId = GUID.valueOf( filterSettings.get( JobsEntry.JOBS_ID ) );
      if( filterUserId != null && filterUserId.equals( UsersAndGroups.GROUPID_ALLUSERS ) )
      {
        filterUserId = null;
      }
      String execRangeFilter = filterSettings.get( JobsEntry.JOBS_EXECTIME );
      if( execRangeFilter != null )
      {
        try
        {
          // An unknown name throws IllegalArgumentException and the filter stays at any.
          execTimeRangeFilter = ExecTimeRange.valueOf( execRangeFilter );
        }
        catch( IllegalArgumentException e )
        {
          // ignore it if we couldn't parse the value
        }
      }
    }
    ArrayList<JobInfo> data = (ArrayList<JobInfo>)jobs.getUpdatedValue();
    UserManager userManager = UserManager.getInstance();
    long startTime = Long.MAX_VALUE;
    long endTime = 0;
    for( JobInfo job : data )
    {
      GUID userId = job.getUserId();
      String userName = job.getUserName();
      // Each job without a stored id gets a fresh GUID, so it counts as a user of its own in the
      // hover list. With an id, the account's display name replaces the job's stored name when the
      // account exists.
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

      if( execTimeRangeFilter != ExecTimeRange.any )
      {
        // ignore jobs that are to old for our range
        long ignoreBucket = 0;
        // The cut-off is the current bucket minus 24 buckets per day. Example: oneDay with
        // currBucket 480000 drops jobs whose bucket is below 479976.
        switch( execTimeRangeFilter )
        {
          case oneDay:
            ignoreBucket = currBucket - 24;
            break;
          case threeDays:
            ignoreBucket = currBucket - ( 24 * 3 );
            break;
          case sevenDays:
            ignoreBucket = currBucket - ( 24 * 7 );
            break;
          case forteenDays:
            ignoreBucket = currBucket - ( 24 * 14 );
            break;
          case thirtyDays:
            ignoreBucket = currBucket - ( 24 * 30 );
            break;
          case ninetyDays:
            ignoreBucket = currBucket - ( 24 * 90 );
            break;
          default:
            break;
        }
        if( ( job.getSubmitDate() / bucketMillis ) < ignoreBucket )
        {
          continue;
        }
      }
      // The axis range is taken before the user filter, so it spans all jobs in the time range
      // whichever user is selected. A positive submit-plus-elapsed sum stretches the end to the
      // time the job ran until.
      startTime = Math.min( startTime, job.getSubmitDate() );
      endTime = Math.max( endTime, job.getSubmitDate() );
      if( ( job.getSubmitDate() + job.getElapsedExecutionTime() ) > 0 )
      {
        endTime = Math.max( endTime, job.getSubmitDate() + job.getElapsedExecutionTime() );
      }

      if( filterUserId != null && !Objects.equals( userId, filterUserId ) )
      {
        continue;
      }

      // Only jobs passing both filters are named and counted.
      userNameMap.put( userId, userName );

      // store data for this job for calculating our serie list
      countJob( bucketCounter, userCounter, job.getSubmitDate() / bucketMillis, userId );
    }

    // generate points for our serie list
    for( Entry<Long, Long> entry : bucketCounter.entrySet() )
    {
      // The hover text names the bucket's date and its start and end times. Bucket key k covers
      // k*bucketMillis up to (k+1)*bucketMillis.
      DateFormat timeFormat = DateFormat.getTimeInstance( DateFormat.SHORT, ClientLocale.getThreadLocale() );
      StringBuilder hoverText = new StringBuilder();
      hoverText.append( StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.details.timerange" ) ).append( ": " );

      hoverText.append( DateFormat.getDateInstance( DateFormat.MEDIUM, ClientLocale.getThreadLocale() )
          .format( new Date( entry.getKey() * bucketMillis ) ) );
      hoverText.append( " " ).append( timeFormat.format( new Date( entry.getKey() * bucketMillis ) ) );
      hoverText.append( " - " )
          .append( timeFormat.format( new Date( ( entry.getKey() + 1 ) * bucketMillis ) ) );

      appendUserDetails( StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.details.execution" ),
                         userNameMap,
                         userCounter,
                         entry,
                         hoverText );
      // The x value is the middle of the bucket, key*bucketMillis + bucketMillis/2.
      dataSerie.addSerie( ( entry.getKey() * bucketMillis ) + ( bucketMillis / 2 ),
                          entry.getValue(),
                          hoverText.length() == 0 ? null : hoverText.toString() );
    }
    // HashMap iteration has no order, so the points are sorted by x value. Points whose x values
    // are not both Long compare as equal.
    Collections.sort( dataSerie, new Comparator<Object[]>()
    {
      public int compareEntries( Object[] entry1, Object[] entry2 )
      {
        if( entry1[0] instanceof Long && entry2[0] instanceof Long )
        {
          return ( (Long)entry1[0] ).compareTo( (Long)entry2[0] );
        }
        return 0;
      }

      @Override
      public int compare( Object[] entry1, Object[] entry2 )
      {
        return compareEntries( entry1, entry2 );
      }
    } );

    // The loop below runs from the high end down, so indexesToRemove fills in descending order and
    // each removal leaves the lower indexes still to be removed in place. Neighbours are judged on
    // the unpruned list. Example: buckets 10 to 13 that all hold 0 give removals at indexes 2 and
    // 1, keeping only 10 and 13.
    List<Integer> indexesToRemove = new ArrayList<>();
    // sort out the inner points of runs of neighbouring buckets with the same value
    // only the outer points of such a run are kept
    // to make the chart nice and clean
    for( int i = dataSerie.size() - 2; i >= 1; i-- )
    {
      Object[] point1 = dataSerie.get( i - 1 );
      Object[] point2 = dataSerie.get( i );
      Object[] point3 = dataSerie.get( i + 1 );

      // bucket index of each point
      long w1 = (long)point1[0] / bucketMillis;
      long w2 = (long)point2[0] / bucketMillis;
      long w3 = (long)point3[0] / bucketMillis;

      long y1 = (long)point1[1];
      long y2 = (long)point2[1];
      long y3 = (long)point3[1];

      // A point is dropped only if both neighbours hold the same count and sit in the directly
      // adjacent buckets. Dividing the mid-bucket x by bucketMillis gives back the bucket index:
      // (k*ms + ms/2)/ms = k.
      if( y2 == y1 && y2 == y3 && w1 == w2 - 1 && w3 == w2 + 1 )
      {
        indexesToRemove.add( i );
      }
    }
    for( Integer removeIndex : indexesToRemove )
    {
      dataSerie.remove( removeIndex.intValue() );
    }

    Axis yAxis = new Axis( false );
    yAxis.setTickDecimals( 0 );
    Axis xAxis = new Axis( true );
    xAxis.setTickFormat( TickFormat.time );

    // startTime exceeds endTime only when both keep their initial values, Long.MAX_VALUE and 0.
    if( startTime > endTime )
    {
      // no job in the time range: the axis spans the current bucket
      startTime = endTime = currTime;
    }
    // Pads two buckets before the first job and one after the last. Example: a start of 10:00 and
    // an end of 12:30 give a pan range of 08:00 to 13:30.
    long containerStartTime = startTime - ( 2 * bucketMillis );
    long containerEndTime = endTime + bucketMillis;

    xAxis.setMinPan( containerStartTime );
    xAxis.setMaxPan( containerEndTime );

    xAxis.setMax( containerEndTime );
    // The initial view shows at most the last 168 buckets of the pan range. In the example above
    // it starts at 08:00, which is later than 13:30 minus 168 hours.
    xAxis.setMin( Math.max( containerEndTime - ( bucketMillis * 24 * 7 ), containerStartTime ) );

    ChartOptions dataChartOptions = new ChartOptions();
    dataChartOptions.setxAxis( xAxis );
    dataChartOptions.setyAxis( yAxis );
    ChartData chartData = new ChartData( dataChartOptions );
    Plot plot = new Plot( dataSerie );
    Bars bars = new Bars();
    // Bars are one bucket wide in axis units, which are milliseconds.
    bars.setBarWidth( bucketMillis );
    plot.setBars( bars );
    plot.setMarkers( new Markers() );
    chartData.addPlot( plot );

    return chartData;
  }

  /**
   * Appends a block for one bucket: the title with the total, the number of users, then one line
   * per user sorted by name. Buckets without per-user counts add nothing, such as the zero buckets
   * countJob pads in.
   */
  private void appendUserDetails( String title,
                                  HashMap<GUID, String> userNameMap,
                                  HashMap<Long, HashMap<GUID, Integer>> userCounter,
                                  Entry<Long, Long> entry,
                                  StringBuilder hoverText )
  {
    // find and add user specific details for the hover pop-up
    HashMap<GUID, Integer> userIdCount = userCounter.get( entry.getKey() );
    if( userIdCount == null || userIdCount.isEmpty() )
    {
      return;
    }
    StringBuilder userInfo = new StringBuilder();
    Comparator<String> usernameComparator = new Comparator<String>()
    {

      // Keys are GUID strings ordered by their looked-up names, case-insensitively. Users without
      // a known name sort after named ones, and among themselves by GUID string.
      private int compareNames( String guid0, String guid1 )
      {
        String userName1 = userNameMap.get( GUID.valueOf( guid0 ) );
        if( userName1 == null )
        {
          return userNameMap.get( GUID.valueOf( guid1 ) ) == null ? guid0.compareTo( guid1 ) : 1;
        }

        String userName2 = userNameMap.get( GUID.valueOf( guid1 ) );
        if( userName2 == null )
        {
          return -1;
        }
        int result = String.CASE_INSENSITIVE_ORDER.compare( userName1, userName2 );
        // different users with the same name must not be merged
        return result != 0 ? result : guid0.compareTo( guid1 );
      }

      @Override
      public int compare( String obj0, String obj1 )
      {
        return compareNames( obj0, obj1 );
      }
    };
    // Sums the per-user counts; countJob raises these together with the bucket total, so the sum
    // equals that total.
    int countAll = 0;
    TreeMap<String, Integer> sortedUserIdCount = new TreeMap<String, Integer>( usernameComparator );
    for( Map.Entry<GUID, Integer> userIdEntry : userIdCount.entrySet() )
    {
      sortedUserIdCount.put( userIdEntry.getKey().toString(), userIdEntry.getValue() );
    }
    for( Entry<String, Integer> userIdEntry : sortedUserIdCount.entrySet() )
    {
      userInfo.append( "\n" );
      userInfo.append( "- " );
      // display name if we know it or an unknown placeholder
      String userName = userNameMap.get( GUID.valueOf( userIdEntry.getKey() ) );
      userInfo.append( userName == null ? StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.table.user.unknown" )
                                        : userName );
      countAll = countAll + userIdEntry.getValue();
      // we only want to display the number of jobs for users where we have more than 1
      if( userIdEntry.getValue() > 1 )
      {
        userInfo.append( " (" ).append( userIdEntry.getValue() ).append( ")" );
      }
    }

    // A blank line separates this block from the time range already in hoverText.
    if( hoverText.length() > 0 )
    {
      hoverText.append( "\n\n" );
    }
    // The two inserts at index 0 run in reverse order, so the title and total line comes first and
    // the line with the number of distinct users comes second, above the per-user lines.
    userInfo.insert( 0,
                     "\n" + StatisticsPlugin.MSG.getMsg( "statistics.entry.jobs.details.users" ) + ":"
                              + sortedUserIdCount.entrySet().size() );
    userInfo.insert( 0, title + ": " + String.valueOf( countAll ) );
    hoverText.append( userInfo.toString() );
  }

  /**
   * Increments the total for the bucket and the user's count within it. The zero entry for bucket - 1 is
   * only added when missing, so it never overwrites a real count.
   */
  private void countJob( HashMap<Long, Long> bucketCounter, HashMap<Long, HashMap<GUID, Integer>> userCounter,
                         Long bucket, GUID userId )
  {
    Long currCount = bucketCounter.get( bucket );
    if( currCount == null )
    {
      bucketCounter.put( bucket, Long.valueOf( 1 ) );
    }
    else
    {
      bucketCounter.put( bucket, Long.valueOf( currCount + 1 ) );
    }
    HashMap<GUID, Integer> userIdCount = userCounter.get( bucket );
    if( userIdCount == null )
    {
      userIdCount = new HashMap<>();
      userCounter.put( bucket, userIdCount );
    }
    Integer userCount = userIdCount.get( userId );
    if( userCount == null )
    {
      userCount = Integer.valueOf( 1 );
    }
    else
    {
      userCount = Integer.valueOf( userCount.intValue() + 1 );
    }
    userIdCount.put( userId, userCount );

    // make sure the previous bucket exists so the bar starts from zero
    currCount = bucketCounter.get( bucket - 1 );
    if( currCount == null )
    {
      // Example: a single job in bucket 100 leaves 99 → 0 and 100 → 1, so the sorted series has a
      // zero point just before the bar.
      bucketCounter.put( bucket - 1, Long.valueOf( 0 ) );
    }
  }
}
