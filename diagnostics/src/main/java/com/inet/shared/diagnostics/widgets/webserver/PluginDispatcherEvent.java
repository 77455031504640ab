/*
 * Parses one row of a webserver error log, given as a String array, into an event with an
 * epoch-millisecond timestamp and thirteen text fields read in fixed column order.
 */
package com.inet.shared.diagnostics.widgets.webserver;

import com.inet.annotations.JsonData;

import java.time.Instant;
import java.time.format.DateTimeFormatter;

@JsonData
public class PluginDispatcherEvent
{

  /**
   * Matches the fifteen indexes 0 to 14 that from reads, counting the skipped index 5; from itself
   * does not use it.
   */
  public static final int COLUMN_COUNT = 15;

  private long date;

  private String userId;

  private String user;

  private String event;

  private String status;

  private String host;

  private String path;

  private String query;

  private String method;

  private String contentType;

  private String contentLength;

  private String remoteIP;

  private String message;

  private String userAgent;

  private PluginDispatcherEvent()
  {
  }

  public static PluginDispatcherEvent from( String[] row )
  {
    PluginDispatcherEvent error = new PluginDispatcherEvent();
    int column = 0;
    // Column 0 must be an ISO-8601 UTC instant ending in Z. Unlike the other columns, an empty or
    // missing value here makes the parse throw.
    error.date = DateTimeFormatter.ISO_INSTANT.parse( getValue( row, column++ ), Instant::from ).toEpochMilli();
    error.userId = getValue( row, column++ );
    error.user = getValue( row, column++ );
    error.event = getValue( row, column++ );
    error.message = getValue( row, column++ );
    // skip the next column
    column++;
    // Status comes from index 6 because index 5 was skipped above.
    error.status = getValue( row, column++ );
    error.host = getValue( row, column++ );
    error.path = getValue( row, column++ );
    error.query = getValue( row, column++ );
    error.method = getValue( row, column++ );
    error.contentType = getValue( row, column++ );
    error.contentLength = getValue( row, column++ );
    error.remoteIP = getValue( row, column++ );
    error.userAgent = getValue( row, column++ );
    return error;
  }

  private static String getValue( String[] line, int column )
  {
    if( column < 0 || column >= line.length )
    {
      // An out-of-range column reads as an empty string, so a short row leaves its trailing fields
      // empty instead of failing.
      return "";
    }
    return line[column];
  }

  /**
   * @return the dateTime
   */
  public Instant getDate()
  {
    return Instant.ofEpochMilli( date );
  }

}
