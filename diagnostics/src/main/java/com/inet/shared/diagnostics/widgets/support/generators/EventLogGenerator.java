package com.inet.shared.diagnostics.widgets.support.generators;

import com.inet.lib.util.IOFunctions;
import com.inet.logging.EventLog;
import com.inet.logging.FileArchiver;
import com.inet.persistence.EventLogPersistence;
import com.inet.persistence.Persistence;
import com.inet.shared.diagnostics.DiagnosticsPlugin;
import com.inet.shared.diagnostics.shared.DiagnosticsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;

/**
 * Generates backup of all Event Logs (CSV format) from Persistence.
 */
public class EventLogGenerator {

    /**
     * Adds Event Log CSV files to the ZIP.
     *
     * @param zipStream The ZIP output stream to write Event Logs to.
     *
     * @throws IOException if writing to the zip stream fails.
     *
     * @see EventLogPersistence
     */
    public void addEventLogs(@Nonnull ZipOutputStream zipStream) throws IOException {
        Persistence persistence = Persistence.getInstance();
        int exportedCount = 0;

        // Get all Event Log names dynamically from EventLog API
        HashSet<String> eventLogNames = EventLog.getNames();
        // Each event log below is exported in its own try block, so one failure cannot stop the
        // others.
        DiagnosticsUtils.LOGGER.info("[EventLogGenerator] Discovered " + eventLogNames.size() + " event logs to export");

        for (String eventLogName : eventLogNames) {
            try {
                // Get EventLogPersistence for this Event Log
                EventLogPersistence eventLog = persistence.getEventLogPersistence(eventLogName);

                // Export Event Log CSV file
                addEventLog(zipStream, eventLog, eventLogName);
                // This counts every log whose export returned normally. That includes a log whose
                // content was null and so wrote no entry.
                exportedCount++;

                // Export archived Event Logs if FileArchiver is available
                if (eventLog instanceof FileArchiver) {
                    // Archives are exported only after the CSV succeeds. addArchives swallows its
                    // own errors, so they never reach the catch below or affect the count.
                    addArchives(zipStream, (FileArchiver)eventLog, eventLogName);
                }

            } catch (Exception e) {
                // If the failure happened after putNextEntry, the next putNextEntry in
                // addErrorNote closes that open entry first.
                DiagnosticsUtils.LOGGER.error("[EventLogGenerator] Error exporting event log '" + eventLogName + "': "
                        + e.getMessage(), e);
                // Continue with other event logs even if one fails
                addErrorNote(zipStream, eventLogName, e);
            }
        }

        // The placeholder file is written only when no log completed at all.
        if (exportedCount == 0) {
            ZipEntryWriter.writeEntry(zipStream, "event-logs/NO_EVENT_LOGS.txt",
                                      DiagnosticsPlugin.MSG.getMsg("support.eventlog.none.found"));
        }
    }

    /**
     * Exports a single Event Log CSV file.
     *
     * @param zipStream    ZIP output stream
     * @param eventLog     The EventLogPersistence to export
     * @param eventLogName Name of the Event Log
     *
     * @throws IOException if ZIP entry creation fails
     */
    private void addEventLog(@Nonnull ZipOutputStream zipStream, @Nonnull EventLogPersistence eventLog,
                             @Nonnull String eventLogName) throws IOException {
        // The lock is held on the persistence object for the whole copy, so other code locking the
        // same instance waits until the CSV has been streamed.
        synchronized (eventLog) {
            try (InputStream csvStream = eventLog.getContent()) {
                if (csvStream != null) {
                    String entryName = "event-logs/" + eventLogName + ".csv";
                    ZipEntry entry = new ZipEntry(entryName);
                    // The CSV entry gets the export time, while archive entries below keep their
                    // file modification time.
                    entry.setTime(System.currentTimeMillis());

                    zipStream.putNextEntry(entry);

                    // Copy the stream directly to ZIP
                    IOFunctions.copyData(csvStream, zipStream);

                    zipStream.closeEntry();
                }
            }
        }
    }

    /**
     * Exports archived Event Log files. Errors are logged and not propagated.
     *
     * @param zipStream    ZIP output stream
     * @param fileArchiver FileArchiver instance
     * @param eventLogName Name of the Event Log
     */
    private void addArchives(@Nonnull ZipOutputStream zipStream, @Nonnull FileArchiver fileArchiver,
                             @Nonnull String eventLogName) {
        try {
            synchronized (fileArchiver) {
                // Entries are added in the order this method returns them. A null array or any
                // runtime failure lands in the outer catch.
                File[] archiveFiles = fileArchiver.listSortedArchives();

                if (archiveFiles.length > 0) {
                    for (File archiveFile : archiveFiles) {
                        try {
                            String entryName = "event-logs/archives/" + eventLogName + "/" + archiveFile.getName();
                            ZipEntry entry = new ZipEntry(entryName);
                            entry.setTime(archiveFile.lastModified());

                            zipStream.putNextEntry(entry);

                            // Copy archive file to ZIP
                            try (FileInputStream fis = new FileInputStream(archiveFile)) {
                                IOFunctions.copyData(fis, zipStream);
                            }

                            zipStream.closeEntry();

                        } catch (IOException e) {
                            DiagnosticsUtils.LOGGER.error(
                                    "[EventLogGenerator] Error exporting archive " + archiveFile.getName() + ": "
                                            + e.getMessage(), e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Accessing the archives failed; log and continue
            DiagnosticsUtils.LOGGER.error("[EventLogGenerator] Error accessing archives for " + eventLogName + ": "
                    + e.getMessage(), e);
        }
    }

    /**
     * Adds an error note to the ZIP when exporting an Event Log fails.
     *
     * @param zipStream    ZIP output stream
     * @param eventLogName Name of the Event Log that failed
     * @param exception    The exception that occurred
     */
    private void addErrorNote(@Nonnull ZipOutputStream zipStream, @Nonnull String eventLogName,
                              @Nonnull Exception exception) {
        try {
            // Pattern arguments: {0} is the log name, {1} the exception class, {2} the message. A
            // null message is formatted as "null".
            String errorMessage = MessageFormat.format(DiagnosticsPlugin.MSG.getMsg("support.eventlog.error.exporting"), eventLogName,
                                                       exception.getClass().getName(), exception.getMessage());

            String errorFileName = "event-logs/ERROR-" + eventLogName + ".txt";
            // Reusing a name already in the ZIP makes putNextEntry throw ZipException. That is an
            // IOException, so it is caught below and only logged.
            ZipEntryWriter.writeEntry(zipStream, errorFileName, errorMessage);
        } catch (IOException e) {
            DiagnosticsUtils.LOGGER.error("[EventLogGenerator] Failed to add error note: " + e.getMessage(), e);
        }
    }
}
