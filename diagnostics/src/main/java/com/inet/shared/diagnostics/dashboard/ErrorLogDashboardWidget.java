package com.inet.shared.diagnostics.dashboard;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.config.RecoveryConfigValue;
import com.inet.dashboard.api.AbstractMultiValueDashboardWidget;
import com.inet.dashboard.api.ClientWidgetKey;
import com.inet.dashboard.api.MultiValue;
import com.inet.dashboard.api.model.DashboardWidgetDefinition;
import com.inet.field.SelectOption;
import com.inet.lib.ui.UIBuilder;
import com.inet.lib.ui.UIGroup;
import com.inet.lib.util.EncodingFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.logging.LoggingAppender;
import com.inet.logging.LoggingEvent;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.shared.diagnostics.shared.DiagnosticsUtils;
import com.inet.shared.diagnostics.widgets.logging.LogFileUtil;
import com.inet.shared.diagnostics.widgets.logging.model.FilterOptions;
import com.inet.shared.diagnostics.widgets.logging.model.LogfileData;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Widget that displays the most recent error messages from the server log.
 */
public class ErrorLogDashboardWidget extends AbstractMultiValueDashboardWidget implements DashboardWidgetBase
{

    /** Extracts the module token (first item inside {@code [...]}). */
    private static final Pattern modulePattern = Pattern.compile("^\\[([^,\\]]+),[^,\\]]+,[^\\]]+\\]");

    /** Extracts the timestamp (third item inside {@code [...]}). */
    private static final Pattern timePattern = Pattern.compile("^\\[[^,\\]]+,[^,\\]]+,([^,\\]]+),[^,\\]]+\\]");

    /** Extracts the log id (fourth item inside {@code [...]}) which is used to identify the user session or thread. */
    private static final Pattern logIdPattern = Pattern.compile("^[^,\\]]+,[^,\\]]+,[^,\\]]+,([^,\\]]+)\\]");

    /** The configured log date format. */
    private static final RecoveryConfigValue<String> dateFormatSetting = new RecoveryConfigValue<>(ConfigKey.LOG_DATEFORMAT);

    /** Config value holder for the date format used in log timestamps, cut off after the minutes. */
    private static final ConfigValue<DateFormat> dateFormat = new ConfigValue<DateFormat>(ConfigKey.LOG_DATEFORMAT)
    {
        // A blank setting uses the default format. Everything after "H:mm" is cut off, e.g.
        // "dd.MM.yyyy HH:mm:ss" has the match at index 12 and becomes "dd.MM.yyyy HH:mm". A format
        // without "H:mm" is kept whole.
        protected DateFormat parseDateFormat(@Nonnull String format) throws IllegalArgumentException
        {
            if (format.trim().isEmpty())
            {
                format = ConfigKey.LOG_DATEFORMAT.getDefault();
            }
            int index = format.indexOf("H:mm");
            if (index >= 0)
            {
                format = format.substring(0, index + 4);
            }
            return new SimpleDateFormat(format);
        }

        @Override
        protected DateFormat convert(@Nonnull String value) throws IllegalArgumentException
        {
            return parseDateFormat(value);
        }
    };

    /** All currently registered widget instances, keyed by client + widget id. Access must be synchronized on this map. */
    private final Map<@Nonnull ClientWidgetKey, @Nonnull Map<String, Object>> widgetSettings = new HashMap<>();

    /** Creation time of the widget, the lower time limit when the days setting is 0. */
    private final long startTime;

    /** Ring buffer of recent error lines; the oldest entry is dropped when the buffer is full. */
    @Nonnull
    private final ArrayBlockingQueue<ErrorLogEntry> recentErrors = new ArrayBlockingQueue<>(50);

    /** Flag that the Errorlog is loaded. */
    private final AtomicBoolean loaded = new AtomicBoolean();

    /**
     * Creates the widget.
     */
    public ErrorLogDashboardWidget()
    {
        // "errorlog" is the extension name that selects this widget's message keys.
        super("errorlog", MSG, null);
        // With a days setting of 0, only errors dated at or after this moment are shown.
        startTime = System.currentTimeMillis();
        LogManager.addLoggingAppender(new LoggingAppender()
        {
            @Override
            public void append(@Nonnull LoggingEvent loggingEvent)
            {
                // level value 1: errors
                if (loggingEvent.getLevel().getValue() == 1)
                {
                    // Live entries are stamped with the arrival time in the shortened format, not
                    // with a time taken from the event.
                    String formattedDate = ((DateFormat)dateFormat.get().clone()).format(new Date());
                    ErrorLogEntry logEntry =
                            new ErrorLogEntry(loggingEvent.getModule(), loggingEvent.getPrefix() + loggingEvent.getMessage(), loggingEvent.getLogID(), formattedDate);
                    // With all 50 slots full, offer fails, so the oldest entry is dropped and the
                    // offer is retried. The loop repeats in case another thread fills the freed
                    // slot first.
                    while (!recentErrors.offer(logEntry))
                    {
                        recentErrors.poll();
                    }
                    // Every error pushes a fresh table to all registered instances.
                    sendUpdates();
                }
            }
        });
    }

    @Override
    public URL getIcon()
    {
        return getClass().getResource("logging_error_48.svg");
    }

    @Override
    public boolean isAvailable()
    {
        return SystemPermissionChecker.checkAccess(Permission.CONFIGURATION);
    }

    @Nonnull
    @Override
    protected List<@Nonnull String> getRepresentations()
    {
        return List.of("table");
    }

    @Override
    protected void appendSetting(@Nonnull UIBuilder builder)
    {
        UIGroup group = builder.group("errorlog.logfile", null);
        // Without a configured log file only live errors can be listed, so a hint is shown.
        if (LogFileUtil.getLogFile() == null)
        {
            group.label()
                .warning("errorlog.logfile.notConfigured", null, null, MSG.getMsg("errorlog.settings.logfile.hint"));
        }

        // Option values are day counts; "0" means since widget creation.
        List<SelectOption> options = new ArrayList<>();
        options.add(new SelectOption("0", MSG.getMsg("errorlog.settings.days.0")));
        options.add(new SelectOption("1", MSG.getMsg("errorlog.settings.days.1")));
        options.add(new SelectOption("3", MSG.getMsg("errorlog.settings.days.3")));
        options.add(new SelectOption("7", MSG.getMsg("errorlog.settings.days.7")));
        options.add(new SelectOption("14", MSG.getMsg("errorlog.settings.days.14")));
        options.add(new SelectOption("30", MSG.getMsg("errorlog.settings.days.30")));
        builder.defaultValue(group.select().options("errorlog.days", MSG.getMsg("errorlog.settings.days"), null, options), "0");

        builder.defaultValue("table_transpose", true);
    }

    @Override
    public void register(@Nonnull String clientId, @Nonnull DashboardWidgetDefinition widgetDefinition)
    {
        final Map<String, Object> settings = widgetDefinition.getSettings();
        // The representation is forced to table in the definition's own settings map.
        settings.put("representation", "table");
        ClientWidgetKey key = new ClientWidgetKey(clientId, widgetDefinition.getID());
        synchronized (widgetSettings)
        {
            widgetSettings.put(key, settings);
        }
        // The flag is set before reading, so only the first registration reads the log file.
        if (loaded.compareAndSet(false, true))
        {
            loadRecentErrors();
        }
        // Sent after the instance is stored, so the new instance gets data at once.
        sendUpdates();
    }

    @Override
    public void unregister(@Nonnull String clientId, @Nonnull DashboardWidgetDefinition widgetDefinition)
    {
        synchronized (widgetSettings)
        {
            widgetSettings.remove(new ClientWidgetKey(clientId, widgetDefinition.getID()));
        }
    }

    /**
     * Loads the error messages of the last 30 days from the log file when the widget is first registered.
     */
    private void loadRecentErrors()
    {
        File logFile = LogFileUtil.getLogFile();
        if (logFile == null || !logFile.exists())
        {
            return;
        }
        // the file also holds the errors buffered since start; read them from there, in order and once
        recentErrors.clear();
        try
        {
            // Only ERROR lines of the last 30 days are read.
            LogfileData logData = LogFileUtil.readLogfile(logFile, 1000, "", null, new String[]{"ERROR"}, null, FilterOptions.TimeRange.LAST_30_DAYS, 0L);
            if (logData == null || logData.getData() == null)
            {
                return;
            }
            for (String logEntry : logData.getData())
            {
                if (StringFunctions.isEmpty(logEntry))
                {
                    continue;
                }
                // Both highlight prefixes are 13 characters long, so substring(13) removes exactly
                // the prefix.
                String line = logEntry.startsWith("log_highlight") || logEntry.startsWith("log_shadegray") ? logEntry.substring(13) : logEntry;
                ErrorLogEntry entry = parseLogLine(line);
                if (entry != null)
                {
                    // More than 50 parsed lines leave only the last 50 in the buffer.
                    while (!recentErrors.offer(entry))
                    {
                        recentErrors.poll();
                    }
                }
            }
        }
        catch (IOException e)
        {
            DiagnosticsUtils.LOGGER.debug(e);
        }
    }

    /**
     * Parses a single log line into an {@link ErrorLogEntry}.
     */
    @Nullable
    private static ErrorLogEntry parseLogLine(@Nonnull String logEntry)
    {
        // The first ']' ends the metadata block. For "[mod,lvl,time,id] text": module "mod", time
        // "time", log id "id", message "text". A line without ']' is skipped.
        int end = logEntry.indexOf(']');
        if (end < 0)
        {
            return null;
        }
        String message = logEntry.substring(end + 1).trim();
        // The ']' is kept because all three patterns need it.
        String metaData = logEntry.substring(0, end + 1);
        Matcher moduleMatcher = modulePattern.matcher(metaData);
        Matcher timeMatcher = timePattern.matcher(metaData);
        Matcher logIdMatcher = logIdPattern.matcher(metaData);
        // Taken together the patterns accept exactly four items inside the brackets; any other
        // line yields null.
        if (moduleMatcher.find() && timeMatcher.find() && logIdMatcher.find())
        {
            String module = moduleMatcher.group(1).trim();
            String timeStamp = timeMatcher.group(1).trim();
            String logID = logIdMatcher.group(1).trim();
            return new ErrorLogEntry(module, message.isEmpty() ? " " : message, logID, timeStamp);
        }
        return null;
    }

    /**
     * Sends the recent errors, newest first, to all registered widget instances.
     */
    private void sendUpdates()
    {
        List<ErrorLogEntry> entries;
        synchronized (widgetSettings)
        {
            // With no instance registered nothing is sent, but errors stay buffered for later
            // registrations.
            if (widgetSettings.isEmpty())
            {
                return;
            }
            // The snapshot is copied under the lock; the queue holds the oldest entry at its head.
            entries = new ArrayList<>(recentErrors);
        }
        // Reversed so the newest error is the first row.
        Collections.reverse(entries);

        synchronized (widgetSettings)
        {
            for (Map.Entry<ClientWidgetKey, Map<String, Object>> entry : widgetSettings.entrySet())
            {
                // Filtered for each instance, because every instance has its own days setting.
                List<ErrorLogEntry> filteredEntries = filterByDays(entries, entry.getValue());
                sendValues(entry.getKey(), () -> {
                    MultiValue multiValue = new MultiValue();
                    if (filteredEntries.isEmpty())
                    {
                        multiValue.setStatusMessage(MSG.getMsg("errorlog.noerrors"));
                    }
                    else
                    {
                        multiValue.addName(MSG.getMsg("time"));
                        multiValue.addName(MSG.getMsg("module"));
                        multiValue.addName(MSG.getMsg("error"));

                        for (ErrorLogEntry e : filteredEntries)
                        {
                            URI link;
                            try
                            {
                                // The link opens the logging view filtered by the entry's
                                // timestamp and thread log id, both URL-encoded.
                                link = new URI("diagnostics/logging?filter=" //
                                        + EncodingFunctions.encodeUrlParameter(e.filter) //
                                        + "&thread=" //
                                        + EncodingFunctions.encodeUrlParameter(e.logId));
                            }
                            catch (Exception ex)
                            {
                                // If the URI cannot be built, the row is still shown, just without
                                // a link.
                                link = null;
                                DiagnosticsUtils.LOGGER.debug(ex);
                            }
                            // The cell order matches the three column names added above.
                            multiValue.addRow(null, link, List.of(e.filter, e.module, e.message));
                        }
                    }
                    return multiValue;
                }, entry.getValue());
            }
        }
    }

    /**
     * Filters entries by the age configured in the widget settings (full session when missing or {@code 0}).
     */
    private List<ErrorLogEntry> filterByDays(@Nonnull List<ErrorLogEntry> entries, @Nonnull Map<String, Object> settings)
    {
        int days = 0;
        Object daysSetting = settings.get("errorlog.days");
        if (daysSetting != null)
        {
            try
            {
                // A non-numeric value keeps days at 0, which means the whole session.
                days = Integer.parseInt(daysSetting.toString().trim());
            }
            catch (NumberFormatException ex)
            {
                // keep session fallback
            }
        }
        // 24L forces long arithmetic: 30 days is 2,592,000,000 ms, more than Integer.MAX_VALUE of
        // 2,147,483,647.
        long minTime = days == 0 ? startTime : System.currentTimeMillis() - days * 24L * 60L * 60L * 1000L;
        List<ErrorLogEntry> result = new ArrayList<>();
        for (ErrorLogEntry e : entries)
        {
            Long time = parseLogTime(e.filter);
            // Entries whose time cannot be parsed are never filtered out.
            if (time != null && time < minTime)
            {
                continue;
            }
            result.add(e);
        }
        return result;
    }

    /**
     * Parses the timestamp item inside {@code [...]} into an epoch timestamp.
     */
    @Nullable
    private static Long parseLogTime(@Nonnull String filterValue)
    {
        // The full configured format is used here, not the shortened one; a missing or empty
        // format disables the day filter.
        String format = dateFormatSetting.get();
        if (format == null || format.isEmpty())
        {
            return null;
        }
        try
        {
            // SimpleDateFormat is not thread-safe, so a new instance is created for each call.
            SimpleDateFormat sdf = new SimpleDateFormat(format.trim());
            Date newDate = sdf.parse(filterValue.trim());
            if (newDate == null)
            {
                return null;
            }
            // a year of 1970 means the log time has no year
            Calendar cal = Calendar.getInstance();
            cal.setTime(newDate);
            if (cal.get(Calendar.YEAR) == 1970)
            {
                // use the current year, or the previous one if the time would lie in the future
                cal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
                if (cal.getTime().after(new Date()))
                {
                    cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
                }
                newDate = cal.getTime();
            }
            return newDate.getTime();
        }
        catch (ParseException e)
        {
            DiagnosticsUtils.LOGGER.debug(e);
            return null;
        }
    }

    /**
     * A single error entry extracted from a log line or a logging event.
     *
     * @param module the module token from the log line, never {@code null}
     * @param message the error message from the log line, never {@code null}
     * @param logId the log id token used to identify the user session/thread, never {@code null}
     * @param filter the timestamp token used to filter by days, never {@code null}
     */
    record ErrorLogEntry(@Nonnull String module, @Nonnull String message, @Nonnull String logId, @Nonnull String filter)
    {
    }

}
