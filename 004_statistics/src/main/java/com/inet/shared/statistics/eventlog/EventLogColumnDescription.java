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
 * A EventLogColumnDescription contains a description for a column of a {@link EventLogDescription}.
 */
@InternalApi
public class EventLogColumnDescription
{
    /**
     * The cache is shared by all request threads, which is why it is a concurrent map. It holds at
     * most one formatter per locale.
     */
    private static final Map<Locale, DateTimeFormatter> formatterCache = new ConcurrentHashMap<>();

    public static final int DATETIME = 0;

    public static final int CAMELCASE = 1;

    public static final int STRING = 2;

    public static final int DETAILS = 3;

    public static final int NUMBER = 4;

    /**
     * A filtered type is the base type ORed with 0x100. For example, STRING_FILTERED is 0x102: the
     * constructor turns it into type code 2 with filtered set to true.
     */
    public static final int CAMELCASE_FILTERED = CAMELCASE | 0x100;

    public static final int STRING_FILTERED = STRING | 0x100;

    public static final int NUMBER_FILTERED = NUMBER | 0x100;

    private final I18nMessages messages;

    private final String key;

    private final int typeCode;

    private final boolean filtered;

    private final int sourceColumn;

    /**
     * @param i18n defines the message file of this event log description
     * @param key defines the title of the column
     * @param type describes the content type or formatting of the column
     * @param sourceColumnIdx is the position of the column in the log file
     */
    public EventLogColumnDescription( @Nonnull I18nMessages i18n, @Nonnull String key, int type, int sourceColumnIdx )
    {
        this.messages = i18n;
        this.key = key;
        // Only bit 0x100 is stripped, so the switch statements below compare against the plain
        // type constants.
        this.typeCode = type & ~0x100;
        this.filtered = (type & 0x100) > 0;
        this.sourceColumn = sourceColumnIdx;
    }

    /**
     * Returns the {@link TableData.ColumnType} as defined in type code.
     *
     * @return the {@link TableData.ColumnType}
     */
    @Nonnull
    public TableData.ColumnType getColumnType()
    {
        switch( typeCode )
        {
            // Date columns count as numbers because their cell key is the epoch milliseconds,
            // which sorts by time.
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
     * Get the column ID.
     *
     * @return key
     */
    public String getKey()
    {
        return key;
    }

    /**
     * Get the column title.
     *
     * @return title to display
     */
    @Nonnull
    public String getTitle()
    {
        return messages.getMsg( key );
    }

    /**
     * True if the column is filtered
     *
     * @return filtered
     */
    public boolean isFiltered()
    {
        return filtered;
    }

    /**
     * Get the position of the column in the log file.
     *
     * @return col idx
     */
    public int getSourceColumnIdx()
    {
        return sourceColumn;
    }

    /**
     * Get the TableCell with value and displayValue. Values will be formatted depending on the typeCode.
     *
     * @param event the line of a log file
     * @param states current user management states
     * @return TableCell
     */
    public TableData.TableCell<?> getCellValue( String[] event, @Nonnull Map<String, Object> states )
    {
        // A line shorter than sourceColumn + 1 throws ArrayIndexOutOfBoundsException here. The
        // caller in EventLogDataTable logs it and skips the line.
        String content = event[sourceColumn];

        switch( typeCode )
        {
            case DATETIME:// content is a iso time
                // Content that is not an ISO instant, such as 2024-01-01T10:00:00Z, throws
                // DateTimeParseException and the line is skipped in the same way.
                Instant instant = Instant.from( DateTimeFormatter.ISO_INSTANT.parse( content ) );
                return new TableData.TableCell<>( instant.toEpochMilli(), dateTimeFormatter().format( instant ) );
            // The key keeps the raw text so that filters match it, and only the display value is
            // split.
            case CAMELCASE:// content is CamelCase
                return new TableData.TableCell<>( content, splitCamelCase( content ) );
            case STRING:// content is String
            default:
                return new TableData.TableCell<>( content );
        }
    }

    /**
     * Returns the filter value of a TableCell. This should depend on the original log file content, not the TableCell
     * content created with {@link #getCellValue(String[], Map)}.
     *
     * @param cellValue TableCell
     * @return SelectFilter.LocalizedOption
     */
    public SelectFilter.LocalizedOption getFilterValue( @Nonnull TableData.TableCell<?> cellValue )
    {
        // The option key is the cell key as text. For a date column that is the epoch
        // milliseconds, not the formatted date.
        return new SelectFilter.LocalizedOption( cellValue.getKey().toString(), cellValue.getDisplayName() );
    }

    @Nonnull
    private static DateTimeFormatter dateTimeFormatter()
    {
        Locale locale = ClientLocale.getThreadLocale();
        TimeZone timeZone = ClientTimezone.getTimeZone();
        DateTimeFormatter formatter = formatterCache.get( locale );
        // the cache is keyed by locale only, so a cached formatter of another time zone must be recreated
        if( formatter == null || !timeZone.toZoneId().equals( formatter.getZone() ) )
        {
            formatter = DateTimeFormatter.ofLocalizedDateTime( FormatStyle.SHORT ).withLocale( locale ).withZone( timeZone.toZoneId() );
            formatterCache.put( locale, formatter );
        }
        return formatter;
    }

    @Nonnull
    static String splitCamelCase( String content )
    {
        if( StringFunctions.isEmpty( content ) )
        {
            return "";
        }
        StringBuilder sb = new StringBuilder( content );
        // The loop walks backwards so that inserting a space does not shift the indexes still to
        // be checked. It stops before index 0, so there is never a leading space. For example,
        // "UserLoginFailed" becomes "User Login Failed".
        for( int i = sb.length() - 1; i > 0; i-- )
        {
            if( Character.isUpperCase( content.charAt( i ) ) )
            {
                sb.insert( i, ' ' );
            }
        }
        return sb.toString();
    }
}
