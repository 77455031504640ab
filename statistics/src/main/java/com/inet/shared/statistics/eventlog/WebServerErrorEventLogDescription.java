/*
 * Describes the web server error event log. From the base columns it keeps only date and account,
 * then adds filterable columns for status, method, path, client IP and user agent from source
 * fields 6, 10, 8, 13 and 14. It ends with a details column whose text is assembled from several
 * other fields of the line. When persistence is not file based, getAllColumns appends the node
 * column at source index 16.
 */
package com.inet.shared.statistics.eventlog;

import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.table.TableData;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Definition of Webserver plugin dispatcher eventlog files
 */
public class WebServerErrorEventLogDescription extends EventLogDescription {
  /**
   * Matched by List.contains, which compares with equals, against the keys of the base event,
   * message and data columns.
   */
  private static final List<String> hiddenColumnKeys =
      List.of( "statistics.entry.eventlog.event", "statistics.entry.eventlog.msg", "statistics.entry.eventlog.data" );

  @Override
  public @Nonnull String getExtensionName() {
    return "webserver.error";
  }

  @Override
  public @Nonnull String getTitle() {
    return StatisticsPlugin.MSG.getMsg( "statistics.entry.eventlog.plugindispatcher" );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected @Nonnull List<EventLogColumnDescription> getColumns() {
    List<EventLogColumnDescription> cols = super.getColumns();
    // remove the event, message and data columns
    cols.removeIf( col -> hiddenColumnKeys.contains( col.getKey() ) );
    // NUMBER_FILTERED makes the header a number column, while the cell key stays the raw string of
    // the field.
    cols.add( new EventLogColumnDescription( StatisticsPlugin.MSG, "statistics.entry.eventlog.plugindispatcher.status",
        EventLogColumnDescription.NUMBER_FILTERED, 6 ) );
    cols.add( new EventLogColumnDescription( StatisticsPlugin.MSG, "statistics.entry.eventlog.plugindispatcher.method",
        EventLogColumnDescription.STRING_FILTERED, 10 ) );
    cols.add( new EventLogColumnDescription( StatisticsPlugin.MSG, "statistics.entry.eventlog.plugindispatcher.path",
        EventLogColumnDescription.STRING_FILTERED, 8 ) );
    cols.add( new EventLogColumnDescription( StatisticsPlugin.MSG, "statistics.entry.eventlog.plugindispatcher.ip",
        EventLogColumnDescription.STRING_FILTERED, 13 ) );
    cols.add( new EventLogColumnDescription( StatisticsPlugin.MSG, "statistics.entry.eventlog.plugindispatcher.userAgent",
        EventLogColumnDescription.STRING_FILTERED, 14 ) );
    cols.add( new EventLogColumnDescription( StatisticsPlugin.MSG, EventLogDescription.COL_DATA,
        EventLogColumnDescription.DETAILS, 15 ) {

      @Override
      public TableData.TableCell<?> getCellValue( String[] line, @Nonnull Map states ) {
        // The text lists host, path and query, then a blank line, then content length and content
        // type, each as "label: value" on its own line, and trim drops the final newline. With no
        // display name, the client shows this text as the cell value; field 15 itself is not read.
        StringBuilder sb = new StringBuilder();
        appendField( sb, StatisticsPlugin.MSG.getMsg( "statistics.entry.eventlog.plugindispatcher.host" ), line, 7 );
        appendField( sb, StatisticsPlugin.MSG.getMsg( "statistics.entry.eventlog.plugindispatcher.path" ), line, 8 );
        appendField( sb, StatisticsPlugin.MSG.getMsg( "statistics.entry.eventlog.plugindispatcher.query" ), line, 9 );
        sb.append( "\n" );
        appendField( sb, StatisticsPlugin.MSG.getMsg( "statistics.entry.eventlog.plugindispatcher.contentLength" ), line, 12 );
        appendField( sb, StatisticsPlugin.MSG.getMsg( "statistics.entry.eventlog.plugindispatcher.contentType" ), line, 11 );
        return new TableData.TableCell<>( sb.toString().trim() );
      }

      private void appendField( StringBuilder sb, String label, String[] line, int idx ) {
        // Indexes past the end of the line are skipped, so a shorter line lists fewer fields
        // instead of throwing.
        if( idx > 0 && idx < line.length ) {
          sb.append( label ).append( ": " ).append( line[idx] ).append( "\n" );
        }
      }
    } );
    return cols;
  }
}
