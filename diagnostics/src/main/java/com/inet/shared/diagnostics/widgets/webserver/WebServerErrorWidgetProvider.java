/*
 * Builds the webserver error widget data in a short form and a full form, and caches each under
 * its DetailLevel. Each detail method first calls WebServerErrorEvents.hasArchiveChanged with its
 * own level. It reuses the cached object only if no change is reported and the cache still has an
 * entry. Otherwise it scans the events through countEvents, which counts errors for today, the
 * past week and the past 30 days. The full form also collects a per-day timeline and the 20 latest
 * events in that window. When the event log is not archived to files, a change is always reported,
 * so both forms are rebuilt on every call.
 */
package com.inet.shared.diagnostics.widgets.webserver;

import com.inet.cache.MemoryStoreMap;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.DiagnosticsWidgetProvider;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidget;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;
import com.inet.shared.diagnostics.widgets.webserver.model.PluginDispatcherEventEntry;
import com.inet.shared.diagnostics.widgets.webserver.model.PluginDispatcherEventFullDetails;
import com.inet.shared.diagnostics.widgets.webserver.model.PluginDispatcherEventShortDetails;

import java.net.URL;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Diagnostics widget provider for webserver errors.
 */
public class WebServerErrorWidgetProvider implements DiagnosticsWidgetProvider
{
  private static MemoryStoreMap<DetailLevel, DiagnosticWidgetDetails> detailsCache = new MemoryStoreMap<>( 5 * 60, true );

  /**
   * Serves as both the cache key and the change-tracking key, so the two forms notice an archive
   * change independently.
   */
  private static enum DetailLevel
  {
    Short,
    Full;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DiagnosticWidget getWidgetBean()
  {
    return new DiagnosticWidget( "webservererror", "webserver.error.diagnostics" );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DiagnosticWidgetDetails getWidgetDetails()
  {
    // hasArchiveChanged records the timestamp it reads per detail level, so each level sees a change once.
    DiagnosticWidgetDetails details = WebServerErrorEvents.hasArchiveChanged( DetailLevel.Full ) ? null : detailsCache.get( DetailLevel.Full );
    if( details != null )
    {
      return details;
    }
    List<PluginDispatcherEventEntry> events = new ArrayList<>();
    // Instant ordering keeps the days ascending, so the timeline entries come out oldest first.
    Map<Instant, AtomicInteger> timelineEvents = new TreeMap<>( Instant::compareTo );
    // Keeps only the last 20 events that countEvents passes on, in the order forEachEvent delivers
    // them.
    BoundedList<PluginDispatcherEvent> lastEvents = new BoundedList<>( 20 );
    // Seeds zero counts for today and the 29 previous days, each at UTC midnight. Events from day
    // 30 after its midnight still pass countEvents and add a 31st bucket.
    for( int a = 0; a < 30; a++ )
    {
      // ensure that days without events are also added to the json result
      timelineEvents.computeIfAbsent( Instant.now().truncatedTo( ChronoUnit.DAYS ).minus( a, ChronoUnit.DAYS ), d -> new AtomicInteger( 0 ) );
    }
    Map<String, AtomicInteger> errors = countEvents( e -> {
      // add all events to the timeline statistic list
      timelineEvents.computeIfAbsent( e.getDate().truncatedTo( ChronoUnit.DAYS ), d -> new AtomicInteger( 0 ) ).incrementAndGet();
      // add the last event to the list of displayed events 
      lastEvents.add( e );
    } );
    timelineEvents.forEach( ( date, value ) -> events.add( new PluginDispatcherEventEntry( date.toEpochMilli(), value.longValue() ) ) );
    LinkedList<PluginDispatcherEvent> recentEvents = lastEvents.getItems();
    // Reverses the bounded list's own storage in place, so the last-delivered event comes first.
    Collections.reverse( recentEvents );
    details = new PluginDispatcherEventFullDetails( errors, events, recentEvents );
    detailsCache.put( DetailLevel.Full, details );
    return details;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DiagnosticWidgetDetails getWidgetShortDetails()
  {
    final DiagnosticWidgetDetails details = WebServerErrorEvents.hasArchiveChanged( DetailLevel.Short ) ? null : detailsCache.get( DetailLevel.Short );
    if( details != null )
    {
      return details;
    }
    // No per-event work is needed here; only the three window counts are kept.
    Map<String, AtomicInteger> errors = countEvents( e -> {} );
    DiagnosticWidgetDetails shortDetails = new PluginDispatcherEventShortDetails( errors );
    detailsCache.put( DetailLevel.Short, shortDetails );
    return shortDetails;
  }

  /**
   * The windows are nested: an event after todayStart is counted in all three, and one from three
   * days ago is counted in the week and thirty-day windows. isAfter makes each start exclusive, so
   * an event exactly at midnight today counts for the week but not for today.
   */
  private Map<String, AtomicInteger> countEvents( Consumer<PluginDispatcherEvent> perEventAction )
  {
    Instant todayStart = Instant.now().truncatedTo( ChronoUnit.DAYS );
    String colToday = "webserver.error.today";
    // If today begins at midnight of day D, the week window takes events after midnight of D-7, so
    // it covers D-7 through D.
    Instant weekStart = Instant.now().truncatedTo( ChronoUnit.DAYS ).minus( 7, ChronoUnit.DAYS );
    String colWeek = "webserver.error.week";
    Instant monthStart = Instant.now().truncatedTo( ChronoUnit.DAYS ).minus( 30, ChronoUnit.DAYS );
    String col30Days = "webserver.error.thirtyDays";
    // Insertion order keeps today, week and thirty days in that order in the returned map.
    Map<String, AtomicInteger> counts = new LinkedHashMap<>();
    counts.put( colToday, new AtomicInteger( 0 ) );
    counts.put( colWeek, new AtomicInteger( 0 ) );
    counts.put( col30Days, new AtomicInteger( 0 ) );

    WebServerErrorEvents.forEachEvent( e -> {
      Instant date = e.getDate();
      if( date.isAfter( monthStart ) )
      {
        counts.get( col30Days ).incrementAndGet();
        if( date.isAfter( weekStart ) )
        {
          counts.get( colWeek ).incrementAndGet();
          if( date.isAfter( todayStart ) )
          {
            counts.get( colToday ).incrementAndGet();
          }
        }
        // Only events inside the 30-day window reach the caller's action.
        perEventAction.accept( e );
      }
    } );
    return counts;
  }

  /**
  * {@inheritDoc}
  */
  @Override
  public List<ServiceMethod> getServiceMethods()
  {
    // No service methods are offered; callers get null rather than an empty list.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public URL[] getWidgetJSPath()
  {
    // Both paths resolve relative to this class's package, and getResource yields null for any
    // file it cannot find.
    return new URL[]{ getClass().getResource( "resources/pde.diagnostics.js" ), getClass().getResource( "resources/WebServerErrorChart.js" ) };
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public URL[] getWidgetCSSPath()
  {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public URL getTemplateUrl()
  {
    return getClass().getResource( "resources/pde.diagnostics.full.html" );
  }

  @Override
  public URL getShortTemplateUrl()
  {
    return getClass().getResource( "resources/pde.diagnostics.short.html" );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getSortPriority()
  {
    return 100;
  }

}
