package com.inet.shared.diagnostics.widgets.webserver;

import com.inet.logging.EventLogFileArchiver;
import com.inet.logging.FileArchiver;
import com.inet.persistence.EventLogPersistence;
import com.inet.persistence.Persistence;
import com.inet.shared.diagnostics.server.DiagnosticsServlet;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Helper providing the needed events from the event log
 */
public class WebServerErrorEvents
{

  /**
   * One timestamp per caller key. A key's first call returns true.
   */
  private static final Map<Object, Long> lastArchiveModified = new ConcurrentHashMap<>();

  /**
   * Check if the archives has changed since the last call
   * 
   * @param key the caller's cache key, each key sees every change once
   * @return true if the archive has changed since the last call or if the event log is not archived to files
   */
  public static boolean hasArchiveChanged( Object key )
  {
    EventLogPersistence persistence = Persistence.getInstance().getEventLogPersistence( "webserver.error" );
    if( persistence instanceof FileArchiver )
    {
      FileArchiver fileArchiver = (FileArchiver)persistence;
      long lastModified = fileArchiver.lastModified();
      Long oldLastModified = lastArchiveModified.put( key, lastModified );
      // The new value is stored before the comparison result is returned. A second call with no
      // change in between returns false.
      return oldLastModified == null || lastModified > oldLastModified;
    }
    // Without file archiving this always returns true, so the provider's cache is never read.
    return true;
  }

  /**
   * Loop all events from archives and open event log that belong to this archive
   * 
   * @param perEventAction the action that is done per event
   */
  public static void forEachEvent( Consumer<PluginDispatcherEvent> perEventAction )
  {
    try
    {
      EventLogPersistence persistence = Persistence.getInstance().getEventLogPersistence( "webserver.error" );
      Consumer<String[]> perRowAction = s -> perEventAction.accept( PluginDispatcherEvent.from( s ) );
      // Archives and the open log are read under one lock, so any other code synchronizing on the
      // same persistence waits for the whole pass.
      synchronized( persistence )
      {
        // Archives are read first, in listSortedArchives order, and then the open log. The
        // consumer therefore sees archived rows before current ones.
        File[] archives = persistence instanceof FileArchiver ? ((FileArchiver)persistence).listSortedArchives() : null;
        int index = 0;
        while( archives != null && index < archives.length )
        {
          File archive = archives[index++];
          try (ZipFile file = new ZipFile( archive ))
          {
            ZipEntry entry = file.getEntry( "webserver.error.csv" );
            if( entry != null )
            {
              Iterator<String[]> reader = EventLogFileArchiver.getEvents( file.getInputStream( entry ) );
              reader.forEachRemaining( perRowAction ); // release file at the end by try-with-resource
            }
          }
          catch( Exception e )
          {
            // A failing archive, including a row whose date will not parse, ends only that
            // archive. The remaining archives and the open log are still read.
            DiagnosticsServlet.LOG.debug( e );
          }
        }
        persistence.getEvents().forEachRemaining( perRowAction );
      }
    }
    catch( Exception e )
    {
      // An exception from the open log, such as an unparseable date, stops the rest of that log.
      // Events already passed to the consumer stay counted.
      DiagnosticsServlet.LOG.debug( e );
    }
  }
}
