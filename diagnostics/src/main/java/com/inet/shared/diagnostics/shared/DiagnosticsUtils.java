package com.inet.shared.diagnostics.shared;

import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.shared.diagnostics.server.DiagnosticsServlet;

import java.util.List;

/**
 * Utility methods for the diagnostics plugin.
 */
public class DiagnosticsUtils
{

  /** One day in milliseconds. */
  public static final long MEMORIZED_MAX_INTERVAL = 86400000L;

  public static final Logger LOGGER = LogManager.getLogger( "Diagnostics" );

  /**
   * Shorten the list Z to the maximum entries which diagnostics allows.
   *
   * @param data List which should be shortened
   * @return Shortened list
   */
  public static <Z> List<Z> shortenList( List<Z> data )
  {
    // Within the limit the same list instance comes back. Otherwise a subList view of the last
    // DATA_MAX entries is returned, e.g. size 150 and max 100 keeps indexes 50 to 149. The view
    // shares its data with the input list.
    if( data.size() <= DiagnosticsServlet.DATA_MAX.get() )
    {
      return data;
    }
    return data.subList( data.size() - DiagnosticsServlet.DATA_MAX.get(), data.size() );
  }
}
