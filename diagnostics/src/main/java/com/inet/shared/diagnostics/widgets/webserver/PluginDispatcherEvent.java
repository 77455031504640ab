package com.inet.shared.diagnostics.widgets.webserver;

import com.inet.annotations.JsonData;

import java.time.Instant;
import java.time.format.DateTimeFormatter;

@JsonData
public class PluginDispatcherEvent
{

  /**
   * 15 columns are read: 14 stored fields plus the one skipped between message and status. from()
   * reads indexes 0 to 14.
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

  public static PluginDispatcherEvent from( String[] events )
  {
    PluginDispatcherEvent error = new PluginDispatcherEvent();
    int column = 0;
    // Column 0 must be an ISO instant with a trailing Z. A missing column yields "" and parsing
    // throws, so a short row fails here, while the other missing columns only become empty
    // strings.
    error.date = DateTimeFormatter.ISO_INSTANT.parse( getValue( events, column++ ), Instant::from ).toEpochMilli();
    error.userId = getValue( events, column++ );
    error.user = getValue( events, column++ );
    error.event = getValue( events, column++ );
    error.message = getValue( events, column++ );
    // skip the next column
    column++;
    // Column 5 is passed over, so status comes from column 6.
    error.status = getValue( events, column++ );
    error.host = getValue( events, column++ );
    error.path = getValue( events, column++ );
    error.query = getValue( events, column++ );
    error.method = getValue( events, column++ );
    error.contentType = getValue( events, column++ );
    error.contentLength = getValue( events, column++ );
    error.remoteIP = getValue( events, column++ );
    error.userAgent = getValue( events, column++ );
    return error;
  }

  private static String getValue( String[] line, int column )
  {
    if( column < 0 || column >= line.length )
    {
      // An index outside the row gives "" instead of an exception.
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
