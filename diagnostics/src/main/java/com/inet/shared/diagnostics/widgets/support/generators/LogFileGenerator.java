package com.inet.shared.diagnostics.widgets.support.generators;

import com.inet.config.ConfigKey;
import com.inet.lib.util.IOFunctions;
import com.inet.shared.diagnostics.DiagnosticsPlugin;
import com.inet.shared.diagnostics.shared.DiagnosticsUtils;
import com.inet.shared.diagnostics.widgets.logging.LogFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Generates ZIP archive containing server log files.
 */
public class LogFileGenerator {

    /**
     * Checks via configuration if a server log file is readable and can be added to support generation.
     *
     * @return {@code true} if a configured readable log file exists and can be read.
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Path is only read from server configuration and not used for filesystem write operations.")
    public static boolean hasReadableLogFile() {
        String configuredPath = ConfigKey.LOG_FILE.getCurrent();
        // A missing or blank setting means no log file. The path is trimmed before use.
        if (configuredPath == null || configuredPath.trim().isEmpty()) {
            return false;
        }

        try {
            Path logPath = Path.of(configuredPath.trim());
            // A malformed path string reports false instead of throwing.
            return Files.isRegularFile(logPath) && Files.isReadable(logPath);
        } catch (InvalidPathException ignored) {
            return false;
        }
    }

    /**
     * Adds the current and archived log files to the ZIP archive.
     *
     * @param zipStream The ZIP output stream to write log files to.
     *
     * @throws IOException if file I/O or ZIP stream writing fails.
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Filenames come from directory listing filtered by restrictive regex pattern that only matches log archive files, not from user input")
    public void addLogFiles(@Nonnull ZipOutputStream zipStream) throws IOException {
        File logFile = LogFileUtil.getLogFile();

        // Without a configured file there is no directory to scan, so archives are skipped as
        // well.
        if (logFile == null) {
            // No log file configured
            ZipEntryWriter.writeEntry(zipStream, "logs/NO_LOGFILE_CONFIGURED.txt",
                                      "No log file is configured for this server.\n"
                                              + "Please configure logging in the server settings.");
            return;
        }

        boolean hasValidLogFile = false;
        // Missing or unreadable files only produce a note. Archives are still collected below
        // because they may exist anyway.
        if (!logFile.exists()) {
            // Log file path configured but file doesn't exist yet
            ZipEntryWriter.writeEntry(zipStream, "logs/LOGFILE_NOT_FOUND.txt",
                                      "Log file is configured but does not exist: " + logFile.getAbsolutePath()
                                              + "\n" + "The log file may not have been created yet, "
                                              + "or the path may be incorrect.");
        } else if (!logFile.canRead()) {
            // Log file exists but can't be read
            ZipEntryWriter.writeEntry(zipStream, "logs/CURRENT_LOG_NOT_READABLE.txt",
                                      "Configured log file exists but cannot be read: "
                                              + logFile.getAbsolutePath());
        }

        // Add the current log file if it exists and is readable
        if (logFile.exists() && logFile.canRead()) {
            try {
                addLogFile(zipStream, logFile, "logs/" + logFile.getName());
                hasValidLogFile = true;
            } catch (IOException e) {
                DiagnosticsUtils.LOGGER.error("[LogFileGenerator] Error adding current log file: " + e.getMessage(), e);
                ZipEntryWriter.writeEntry(zipStream, "logs/ERROR_READING_CURRENT_LOG.txt",
                                          "Error reading current log file: " + e.getMessage());
            }
        }

        // Add archived log files
        List<File> archiveFiles = listArchiveFiles(logFile);
        if (!archiveFiles.isEmpty()) {
            for (File archiveFile : archiveFiles) {
                try {
                    if (!archiveFile.canRead()) {
                        continue;
                    }
                    addLogFile(zipStream, archiveFile, "logs/archived/" + archiveFile.getName());
                    hasValidLogFile = true;
                } catch (IOException e) {
                    DiagnosticsUtils.LOGGER.error(
                            "[LogFileGenerator] Error adding archived log file " + archiveFile.getName() + ": "
                                    + e.getMessage(), e);
                    // Continue with other files even if one fails
                }
            }
        }

        // If no valid log files were found at all, add a summary note
        if (!hasValidLogFile) {
            ZipEntryWriter.writeEntry(zipStream, "logs/NO_READABLE_LOG_FILES.txt",
                                      "No readable log files are currently available for export.");
        }
    }

    /**
     * Lists all archive files for a base log file.
     *
     * @param logFile The base log file.
     * @return A list of matching archive files.
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Filenames are constrained by regex and resolved relative to the configured log directory.")
    private static @Nonnull List<File> listArchiveFiles(@Nonnull File logFile) {
        File parentDir = logFile.getAbsoluteFile().getParentFile();
        if (parentDir == null || !parentDir.exists() || !parentDir.isDirectory()) {
            return Collections.emptyList();
        }

        // The name is quoted so its dots are literal. For server.log, server.log.3.zip matches,
        // but server.log.zip and server.log.old.zip do not.
        Pattern pattern = Pattern.compile("^" + Pattern.quote(logFile.getName()) + "\\.\\d+\\.zip$");
        // list returns null if the directory cannot be read, and that case is treated as empty.
        String[] names = parentDir.list((dir, name) -> pattern.matcher(name).matches());
        if (names == null || names.length == 0) {
            return Collections.emptyList();
        }

        List<File> files = new ArrayList<>(names.length);
        for (String name : names) {
            // List operation is constrained by fixed directory and restrictive filename regex filter.
            files.add(new File(parentDir, name));
        }
        return files;
    }

    /**
     * Adds a single log file to the ZIP.
     * If the file exceeds the size limit, adds a note instead of the file content.
     *
     * @param zipStream The ZIP output stream to write the log file to.
     * @param logFile   The log file to add.
     * @param entryName The name/path of the file in the ZIP archive.
     *
     * @throws IOException if file I/O or ZIP stream writing fails.
     */
    private void addLogFile(@Nonnull ZipOutputStream zipStream, @Nonnull File logFile, @Nonnull String entryName)
            throws IOException {

        // Returning normally here still lets the caller count the file as added.
        if (!logFile.exists() || !logFile.canRead()) {
            return; // Skip if file doesn't exist or can't be read
        }

        // Check file size against limit (100 MB)
        long fileSize = logFile.length();
        // The limit is 104857600 bytes, which is 100 * 1024 * 1024 (100 MB). It must stay in step
        // with the 100 passed as the limit below.
        if (fileSize > 104857600L) {
            // Add note about size limit exceeded
            String note = MessageFormat.format(DiagnosticsPlugin.MSG.getMsg("support.logfile.sizelimit.exceeded"), logFile.getName(),
                                               fileSize / (1024 * 1024), // size in MB
                                               100L);
            // The note is written next to where the file would have gone, and the caller still
            // counts the file as added.
            ZipEntryWriter.writeEntry(zipStream, entryName + ".SIZE_LIMIT_EXCEEDED.txt", note);
            return;
        }

        ZipEntry entry = new ZipEntry(entryName);
        entry.setTime(logFile.lastModified());

        zipStream.putNextEntry(entry);

        // Copy the log file content to the ZIP
        try (InputStream inputStream = new FileInputStream(logFile)) {
            IOFunctions.copyData(inputStream, zipStream);
        }

        zipStream.closeEntry();
    }

}
