package com.inet.shared.statistics.eventlog;

import com.inet.annotations.InternalApi;
import com.inet.classloader.I18nMessages;
import com.inet.http.servlet.ClientLocale;
import com.inet.http.servlet.ClientTimezone;
import com.inet.lib.util.StringFunctions;
import com.inet.shared.statistics.api.filter.SelectFilter;
import com.inet.shared.statistics.api.table.TableData;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

/**
 * Description of a single column
 */
@InternalApi
public class EventLogColumnDescription {

  /**
   * One formatter per locale, shared by all columns and request threads, hence the concurrent map.
   */
  private static final Map<Locale, DateTimeFormatter> formatters = new ConcurrentHashMap<>();

  /**
   * The column cell shows date and time
   */
  public static final int DATETIME = 0;

  /**
   * The column cell shows a camel case string split into separate words
   */
  public static final int CAMELCASE = 1;

  /**
   * The cell shows a string 
   */
  public static final int STRING = 2;

  /**
   * The column shows details to a double click
   */
  public static final int DETAILS = 3;

  /**
   * The cell shows a number
   */
  public static final int NUMBER = 4;

  /**
   * The column is filterable
   */
  public static final int CAMELCASE_FILTERED = CAMELCASE + 0x100;
  /**
   * The column is filterable
   */
  public static final int STRING_FILTERED = STRING + 0x100;
  /**
   * The column is filterable
   */
  public static final int NUMBER_FILTERED = NUMBER + 0x100;

  private final int typeCode;

  private final boolean filtered;

  private final I18nMessages messages;

  private final String key;

  private final int sourceIndex;

  /**
   * @param i18n the translations of the column title
   * @param key the message key of the column
   * @param type type of the column cell
   * @param sourceColumnIdx the index of the column in the log file
   */
  public EventLogColumnDescription( @Nonnull I18nMessages i18n, @Nonnull String key, int type, int sourceColumnIdx ) {
    this.messages = i18n;
    this.key = key;
    // Bit 0x100 marks a filterable column and is stripped so typeCode holds only the base type.
    // For example, STRING_FILTERED (0x102) gives typeCode 2 and filtered true.
    this.typeCode = type & ~0x100;
    this.filtered = (type & 0x100) > 0;
    this.sourceIndex = sourceColumnIdx;

  }

  /**
   * @return the cell type of the column
   */
  public @Nonnull TableData.ColumnType getColumnType() {
    // DATETIME maps to number, matching the long epoch-millisecond key its cells carry.
    switch( typeCode ) {
      case DATETIME:
      case NUMBER:
        return TableData.ColumnType.number;
      case DETAILS:
        return TableData.ColumnType.details;
      default:
        return TableData.ColumnType.string;
    }
  }

  /**
   * @return the unique key of the column
   */
  public String getKey() {
    return key;
  }

  /**
   * @return the readable title of the column
   */
  public @Nonnull String getTitle() {
    return messages.getMsg(key);
  }

  /**
   * @return true, if the data can be filtered
   */
  public boolean isFiltered() {
    return filtered;
  }

  /**
   * @return the index of the column in the plain log file
   */
  public int getSourceColumnIdx() {
    return sourceIndex;
  }

  /**
   * @param line plain data array of the log file
   * @param states static information of the user session 
   * @return the value for the cell
   */
  @SuppressWarnings( "unchecked" )
  public TableData.TableCell<?> getCellValue( String[] line, @Nonnull Map<String, Object> states ) {
    // Throws when the line has fewer fields than sourceIndex + 1. The caller catches this and
    // skips the row.
    String field = line[sourceIndex];
    switch( typeCode ) {
      case DATETIME: {
        // Expects an ISO-8601 instant in UTC form. A malformed value throws a
        // DateTimeParseException.
        Instant instant = DateTimeFormatter.ISO_INSTANT.parse(field, Instant::from);
        long key = instant.toEpochMilli();
        String value = getDateTimeFormatter().format(instant);
        // The key is the instant in epoch milliseconds, while the display text uses the client's
        // locale and time zone.
        return new TableData.TableCell<>(key, value);
      }
      case CAMELCASE: {
        String value = splitCamelCase(field);
        // The key keeps the raw text so filter values match the stored form. Only the display is
        // split into words.
        return new TableData.TableCell<>(field, value);
      }
    }
    // STRING, NUMBER and DETAILS keep the raw field as a String key. NUMBER values are not parsed.
    return new TableData.TableCell<>(field);
  }

  /**
   * @param cellValue the value of the cell
   * @return a value for the filter value
   */
  public SelectFilter.LocalizedOption getFilterValue( @Nonnull TableData.TableCell<?> cellValue ) {
    // The option value is the key's string form, so it can be compared with the filter value sent
    // back later.
    return new SelectFilter.LocalizedOption(cellValue.getKey().toString(), cellValue.getDisplayName());
  }

  private static @Nonnull DateTimeFormatter getDateTimeFormatter() {
    Locale locale = ClientLocale.getThreadLocale();
    TimeZone tz = ClientTimezone.getTimeZone();
    // Builds a SHORT-style localized formatter per locale; one of another time zone is recreated.
    DateTimeFormatter formatter = formatters.get(locale);
    if( formatter == null || !tz.toZoneId().equals(formatter.getZone()) ) {
      formatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withLocale(locale).withZone(tz.toZoneId());
      formatters.put(locale, formatter);
    }
    return formatter;
  }

  /**
   * Inserts a space before every upper-case letter except the first character. For example,
   * "UserLogin" becomes "User Login" and "ABC" becomes "A B C". Null or empty input gives "".
   */
  static @Nonnull String splitCamelCase( String string ) {
    if( StringFunctions.isEmpty(string) ) {
      return "";
    }
    StringBuilder sb = new StringBuilder(string);
    // Walking backwards means an insert only shifts positions already handled. The check reads the
    // unmodified input string.
    for( int i = sb.length() - 1; i > 0; i-- ) {
      if( Character.isUpperCase(string.charAt(i)) ) {
        sb.insert(i, ' ');
      }
    }
    return sb.toString();
  }

}
