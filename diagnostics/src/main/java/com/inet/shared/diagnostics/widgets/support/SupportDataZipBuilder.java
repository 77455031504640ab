/*
 * Builds a support ZIP in the system temp directory and returns the file to the caller, who owns
 * it and must delete it. A general-info entry is always written first; each selected key then adds
 * logs, configuration, event logs or the output of the extension whose key matches. A failure in
 * one of those sections is logged and replaced by an error entry, so the archive is still
 * produced. Uploaded attachments, given as data:, file: or drive: URLs, are added last under
 * unique names, and any failure there aborts the whole build. When an IOException leaves the
 * build, the partial ZIP is deleted before the exception is rethrown.
 */
package com.inet.shared.diagnostics.widgets.support;

import com.inet.lib.util.IOFunctions;
import com.inet.shared.diagnostics.shared.DiagnosticsUtils;
import com.inet.shared.diagnostics.shared.SupportDataExtension;
import com.inet.shared.diagnostics.widgets.support.generators.ConfigBackupGenerator;
import com.inet.shared.diagnostics.widgets.support.generators.EventLogGenerator;
import com.inet.shared.diagnostics.widgets.support.generators.GeneralInfoGenerator;
import com.inet.shared.diagnostics.widgets.support.generators.LogFileGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Builds support diagnostic ZIP files.
 */
public class SupportDataZipBuilder {

    /**
     * Creates a ZIP file without uploaded files.
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN",
                        justification = "Filename is entirely application-generated using fixed prefix and date format, " +
                                        "no user input involved")
    public @Nonnull File createZip(@Nullable List<String> selectedKeys,
                                   @Nullable List<@Nonnull SupportDataExtension> extensions,
                                   @Nullable Map<String, Map<String, Object>> extensionConfigurations) throws IOException {
        // Delegates with no uploaded files, so the result holds only general info and the selected
        // sections.
        return createZip(selectedKeys, extensions, extensionConfigurations, null);
    }

    /**
     * Creates a ZIP file with all requested content.
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN",
                        justification = "Filename is entirely application-generated using fixed prefix and date format, " +
                                        "no user input involved")
    public @Nonnull File createZip(@Nullable List<String> selectedKeys,
                                   @Nullable List<@Nonnull SupportDataExtension> extensions,
                                   @Nullable Map<String, Map<String, Object>> extensionConfigurations,
                                   @Nullable List<String> uploadedFileIds) throws IOException {
        // The file is created empty first so its name is reserved before any data is written.
        File zipFile = createTempFile();
        DiagnosticsUtils.LOGGER.info("[SupportDataZipBuilder] Creating ZIP file: " + zipFile.getAbsolutePath());

        try (FileOutputStream fos = new FileOutputStream(zipFile);
             ZipOutputStream zos = new ZipOutputStream(fos)) {
            // General info is written regardless of selectedKeys, which may be null or empty.
            addGeneralInfo(zos);

            if (selectedKeys != null) {
                for (String key : selectedKeys) {
                    switch (key) {
                        case "general":
                            // Nothing is added for "general" because that entry was already
                            // written above; writing it again would repeat the entry name.
                            break;
                        case "logs":
                            addLogs(zos);
                            break;
                        case "configuration":
                            addConfiguration(zos);
                            break;
                        case "eventlogs":
                            addEventLogs(zos);
                            break;
                        default:
                            // Any unrecognised key is looked up among the extensions; a key with
                            // no matching extension adds nothing.
                            addExtensionData(zos, key, extensions, extensionConfigurations);
                            break;
                    }
                }
            }

            // Uploads are processed outside the per-section error handling, so an IOException from
            // them reaches the catch below and discards the whole ZIP.
            addUploadedFiles(zos, uploadedFileIds);
            // finish() writes the ZIP central directory before the streams close, so the file is
            // complete when its length is logged.
            zos.finish();
        } catch (IOException e) {
            // Deletes the partial archive so a failed build leaves no file behind; the exception
            // is rethrown unchanged.
            zipFile.delete();
            throw e;
        }

        DiagnosticsUtils.LOGGER.info("[SupportDataZipBuilder] ZIP file created successfully: " + zipFile.length() + " bytes");
        return zipFile;
    }

    private void addGeneralInfo(@Nonnull ZipOutputStream zos) {
        DiagnosticsUtils.LOGGER.debug("[SupportDataZipBuilder] Generating general information...");
        try {
            ZipEntry entry = new ZipEntry("general-info.txt");
            // Each entry is stamped with the current time, not with the source data's modification
            // time.
            entry.setTime(System.currentTimeMillis());
            zos.putNextEntry(entry);

            GeneralInfoGenerator generator = new GeneralInfoGenerator();
            generator.writeReport(zos);

            zos.closeEntry();
            DiagnosticsUtils.LOGGER.debug("[SupportDataZipBuilder] General information generated successfully");
        } catch (Exception e) {
            DiagnosticsUtils.LOGGER.error("[SupportDataZipBuilder] Error generating general information: " + e.getMessage(), e);
            // If the failure happens after putNextEntry, the partly written entry stays and the
            // error report is added as a separate entry, because putNextEntry closes any entry
            // still open.
            addErrorFile(zos, "general-info-ERROR.txt", "Error generating general information", e);
        }
    }

    private void addLogs(@Nonnull ZipOutputStream zos) {
        DiagnosticsUtils.LOGGER.debug("[SupportDataZipBuilder] Generating log files...");
        try {
            LogFileGenerator generator = new LogFileGenerator();
            // The generator creates its own entries, so no entry is opened here; its error entry
            // goes under logs/.
            generator.addLogFiles(zos);
            DiagnosticsUtils.LOGGER.debug("[SupportDataZipBuilder] Log files generated successfully");
        } catch (Exception e) {
            DiagnosticsUtils.LOGGER.error("[SupportDataZipBuilder] Error generating log files: " + e.getMessage(), e);
            addErrorFile(zos, "logs/ERROR_GENERATING_LOGS.txt", "Error generating log files", e);
        }
    }

    private void addConfiguration(@Nonnull ZipOutputStream zos) {
        DiagnosticsUtils.LOGGER.debug("[SupportDataZipBuilder] Generating configuration...");
        try {
            ZipEntry entry = new ZipEntry("configuration.properties");
            entry.setTime(System.currentTimeMillis());
            zos.putNextEntry(entry);

            ConfigBackupGenerator generator = new ConfigBackupGenerator();
            // The generator writes into the already opened configuration.properties entry, and
            // closeEntry follows only if it returns normally.
            generator.writeBackup(zos);

            zos.closeEntry();
            DiagnosticsUtils.LOGGER.debug("[SupportDataZipBuilder] Configuration generated successfully");
        } catch (Exception e) {
            DiagnosticsUtils.LOGGER.error("[SupportDataZipBuilder] Error generating configuration: " + e.getMessage(), e);
            addErrorFile(zos, "configuration-ERROR.txt", "Error generating configuration", e);
        }
    }

    private void addEventLogs(@Nonnull ZipOutputStream zos) {
        DiagnosticsUtils.LOGGER.debug("[SupportDataZipBuilder] Generating event logs...");
        try {
            EventLogGenerator generator = new EventLogGenerator();
            generator.addEventLogs(zos);
            DiagnosticsUtils.LOGGER.debug("[SupportDataZipBuilder] Event logs generated successfully");
        } catch (Exception e) {
            DiagnosticsUtils.LOGGER.error("[SupportDataZipBuilder] Error generating event logs: " + e.getMessage(), e);
            addErrorFile(zos, "event-logs/ERROR_GENERATING_EVENT_LOGS.txt", "Error generating event logs", e);
        }
    }

    private void addExtensionData(@Nonnull ZipOutputStream zos,
                                  @Nonnull String key,
                                  @Nullable List<SupportDataExtension> extensions,
                                  @Nullable Map<String, Map<String, Object>> extensionConfigurations) {
        // With no extensions, every custom key is ignored silently, with nothing logged and no
        // entry added.
        if (extensions == null) {
            return;
        }

        DiagnosticsUtils.LOGGER.debug("[SupportDataZipBuilder] Generating extension data for: " + key);

        SupportDataExtension found = null;
        // The first extension whose key matches wins; later extensions with the same key are never
        // used.
        for (SupportDataExtension ext : extensions) {
            if (key.equals(ext.getKey())) {
                found = ext;
                break;
            }
        }

        if (found == null) {
            DiagnosticsUtils.LOGGER.error("[SupportDataZipBuilder] Extension not found: " + key);
            return;
        }

        try {
            String filename = found.getFilename();
            if (filename == null || filename.isEmpty()) {
                // With no filename from the extension, key "db" gives "extension-db.txt", which
                // the next step turns into "extensions/extension-db.txt".
                filename = "extension-" + key + ".txt";
            }

            if (!filename.contains("/") && !filename.contains("\\")) {
                // A bare name is placed in the extensions folder, while a name containing '/' or
                // '\' is used as the full entry path.
                filename = "extensions/" + filename;
            }

            ZipEntry entry = new ZipEntry(filename);
            entry.setTime(System.currentTimeMillis());
            zos.putNextEntry(entry);

            Map<String, Object> config = null;
            if (extensionConfigurations != null) {
                // The configuration is looked up by the same key, and null is passed when none was
                // sent for that extension.
                config = extensionConfigurations.get(key);
            }

            found.generateSupportData(zos, config);

            zos.closeEntry();
            DiagnosticsUtils.LOGGER.debug("[SupportDataZipBuilder] Extension data generated successfully: " + key);
        } catch (Exception e) {
            DiagnosticsUtils.LOGGER.error("[SupportDataZipBuilder] Error generating extension data for " + key + ": " + e.getMessage(), e);
            // The error entry is named after the key, so a failing extension "db" yields
            // "extensions/ERROR-db.txt".
            addErrorFile(zos, "extensions/ERROR-" + key + ".txt", "Error generating extension data for: " + key, e);
        }
    }

    /**
     * Writes a UTF-8 text entry with the title, exception class, message and stack trace, so a
     * failed section is still explained inside the archive.
     */
    private void addErrorFile(@Nonnull ZipOutputStream zos,
                              @Nonnull String filename,
                              @Nonnull String title,
                              @Nonnull Exception e) {
        try {
            ZipEntry entry = new ZipEntry(filename);
            entry.setTime(System.currentTimeMillis());
            zos.putNextEntry(entry);

            StringWriter sw = new StringWriter();
            sw.append(title).append("\n\n");
            sw.append("Exception: ").append(e.getClass().getName()).append("\n");
            // A null message is appended as the text "null".
            sw.append("Message: ").append(e.getMessage()).append("\n\n");
            sw.append("Stack Trace:\n");
            e.printStackTrace(new PrintWriter(sw));

            zos.write(sw.toString().getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        } catch (IOException ioException) {
            // An IOException here, including a ZipException for a repeated entry name, is only
            // logged, so a failed error report never stops the build.
            DiagnosticsUtils.LOGGER.error("[SupportDataZipBuilder] Failed to add error file: " + ioException.getMessage(), ioException);
        }
    }

    private void addUploadedFiles(@Nonnull ZipOutputStream zos, @Nullable List<String> uploadedFileIds) throws IOException {
        if (uploadedFileIds == null || uploadedFileIds.isEmpty()) {
            return;
        }

        DiagnosticsUtils.LOGGER.debug("[SupportDataZipBuilder] Adding " + uploadedFileIds.size() + " uploaded files...");

        // Tracks entry names already used in this call so two uploads named "log.txt" become
        // "log.txt" and "log_1.txt".
        Set<String> usedNames = new HashSet<>();
        for (String fileId : uploadedFileIds) {
            if (fileId == null || fileId.isEmpty()) {
                // Null or empty ids are skipped without an entry or an error.
                continue;
            }

            try {
                String originalName = deriveFileName(fileId);
                String uniqueName = uniqueName(originalName, usedNames);
                usedNames.add(uniqueName);

                String filename = "uploaded-files/" + uniqueName;
                DiagnosticsUtils.LOGGER.debug("[SupportDataZipBuilder] Adding uploaded file: " + filename);

                ZipEntry entry = new ZipEntry(filename);
                entry.setTime(System.currentTimeMillis());
                zos.putNextEntry(entry);

                // The attachment bytes go into the entry opened just above, which is closed only
                // after the copy succeeds.
                addAttachment(zos, fileId);

                zos.closeEntry();
                DiagnosticsUtils.LOGGER.debug("[SupportDataZipBuilder] Successfully added uploaded file: " + uniqueName);
            } catch (Exception e) {
                // deriveFileName handles its own parse errors, so computing the name for the
                // message does not throw again inside this catch.
                String failedName = deriveFileName(fileId);
                String details = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                DiagnosticsUtils.LOGGER.error("[SupportDataZipBuilder] Error adding uploaded file: " + fileId + " - " + details, e);
                // Rethrowing stops the loop at the first bad attachment, and createZip then
                // deletes the ZIP.
                throw new IOException("Unable to read selected attachment '" + failedName + "': " + details, e);
            }
        }
    }

    @SuppressFBWarnings(value = "URLCONNECTION_SSRF_FD",
                        justification = "Admin-only interface. Only data:, file:, and drive: attachment schemes are accepted; " +
                                        "http/https and other remote URL schemes are rejected before opening the stream.")
    private void addAttachment(@Nonnull ZipOutputStream zos, @Nonnull String fileId) throws IOException {
        // The "data:" prefix is matched case-insensitively, so "DATA:..." is decoded inline and
        // never opened as a URL.
        if (fileId.regionMatches(true, 0, "data:", 0, 5)) {
            zos.write(decodeDataUrl(fileId));
            return;
        }

        URL url = IOFunctions.getURLFromString(fileId);
        if (url == null) {
            throw new IOException("Invalid attachment URL: " + fileId);
        }
        String protocol = url.getProtocol();
        // Only file and drive URLs are opened; any other scheme, including http and https, is
        // rejected before a stream is created.
        if (!"file".equalsIgnoreCase(protocol) && !"drive".equalsIgnoreCase(protocol)) {
            throw new IOException("Unsupported attachment protocol: " + protocol);
        }
        try (InputStream inputStream = url.openStream()) {
            // The whole stream is copied into the current ZIP entry, and try-with-resources closes
            // the source afterwards.
            IOFunctions.copyData(inputStream, zos);
        }
    }

    private byte[] decodeDataUrl(@Nonnull String fileId) throws IOException {
        int commaIndex = fileId.indexOf(',');
        // The comma must come after "data:" with at least one metadata character, so "data:,abc"
        // (comma at index 5) or a URL without a comma is rejected.
        if (commaIndex <= 5) {
            throw new IOException("Invalid data URL format");
        }

        String metadata = fileId.substring(5, commaIndex);
        String payload = fileId.substring(commaIndex + 1);
        if (metadata.contains(";base64")) {
            // For "data:text/plain;base64,SGk=" the metadata is "text/plain;base64" and the
            // payload is Base64-decoded; invalid Base64 throws IllegalArgumentException, which
            // addUploadedFiles wraps in an IOException.
            return Base64.getDecoder().decode(payload);
        }

        // A data URL is percent-encoded only, so a plus sign is kept as it is.
        return URLDecoder.decode(payload.replace("+", "%2B"), StandardCharsets.UTF_8.name()).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Derives a safe base file name for an uploaded attachment.
     * Falls back to {@code uploaded-file} if no file name is available.
     */
    private @Nonnull String deriveFileName(@Nonnull String fileId) {
        String baseName = "uploaded-file";

        try {
            if (fileId.regionMatches(true, 0, "data:", 0, 5)) {
                // For data URLs, try to extract filename from metadata
                int fileNameIndex = fileId.indexOf("filename=");
                if (fileNameIndex != -1) {
                    int endIndex = fileId.indexOf(';', fileNameIndex);
                    // The name ends at the next ';' of the metadata, or at the ',' before the payload
                    if (endIndex == -1 || endIndex > fileId.indexOf(',', fileNameIndex)) {
                        endIndex = fileId.indexOf(',', fileNameIndex);
                    }
                    if (endIndex != -1) {
                        String encodedName = fileId.substring(fileNameIndex + 9, endIndex);
                        // For "data:text/plain;filename=my%20log.txt;base64,..." the value
                        // "my%20log.txt" decodes to "my log.txt".
                        baseName = URLDecoder.decode(encodedName, StandardCharsets.UTF_8.name());
                    }
                }
            } else {
                // For file/drive URLs, extract filename from path
                URL url = IOFunctions.getURLFromString(fileId);
                if (url != null) {
                    String path = url.getPath();
                    int lastSlash = path != null ? path.lastIndexOf('/') : -1;
                    if (path != null && lastSlash >= 0 && lastSlash < path.length() - 1) {
                        // For path "/var/log/app.log" the last slash is not the final character,
                        // so the name becomes "app.log".
                        baseName = path.substring(lastSlash + 1);
                    } else if (path != null && !path.isEmpty()) {
                        // A path that ends in '/', such as "/tmp/", is kept whole; its slashes are
                        // then replaced, giving "_tmp_".
                        baseName = path;
                    }

                    // Percent escapes in the file name are decoded, so "my%20report.txt" becomes
                    // "my report.txt".
                    baseName = URLDecoder.decode(baseName, StandardCharsets.UTF_8.name());
                }
            }
        } catch (Exception e) {
            // On a parse or decode error, baseName keeps whatever it held last: "uploaded-file" or
            // the undecoded path segment.
            DiagnosticsUtils.LOGGER.warn("[SupportDataZipBuilder] Error extracting filename from: " + fileId + " - " + e.getMessage());
        }

        // Ensure we have a valid filename
        String safeName = baseName.replaceAll("[/\\\\]", "_");
        return safeName.isEmpty() ? "uploaded-file" : safeName;
    }

    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN",
                        justification = "Filename is generated from fixed constants and date only.")
    private @Nonnull File createTempFile() throws IOException {
        File tempDir = new File(System.getProperty("java.io.tmpdir"));
        long baseTime = System.currentTimeMillis();

        // Names have one-second resolution, so each retry shifts the timestamp by one more second;
        // createNewFile returns false when the name already exists, and after five taken names an
        // IOException is thrown.
        for (int i = 0; i < 5; i++) {
            Date date = new Date(baseTime + i * 1000L);
            File candidate = new File(tempDir, zipFileName(date));
            if (candidate.createNewFile()) {
                return candidate;
            }
        }

        throw new IOException("Could not create a temporary support diagnostics ZIP file.");
    }

    public static @Nonnull String zipFileName(@Nonnull Date date) {
        // A new SimpleDateFormat is created on each call, so no formatter instance is shared
        // between threads; the time uses the JVM default time zone.
        return "support-diagnostics-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(date) + ".zip";
    }

    /**
     * Returns the name unchanged if it is unused; otherwise it inserts "_1", "_2" and so on before
     * the extension until it finds a free name. The caller must add the result to usedNames.
     */
    private @Nonnull String uniqueName(@Nonnull String fileName, @Nonnull Set<String> usedNames) {
        if (!usedNames.contains(fileName)) {
            return fileName;
        }

        int dot = fileName.lastIndexOf('.');
        // The extension starts at the last dot, so "a.tar.gz" becomes "a.tar_1.gz"; a leading dot
        // is not treated as an extension, so ".hidden" becomes ".hidden_1".
        String namePart = dot > 0 ? fileName.substring(0, dot) : fileName;
        String extension = dot > 0 ? fileName.substring(dot) : "";

        int index = 1;
        String candidate;
        do {
            candidate = namePart + "_" + index + extension;
            index++;
        } while (usedNames.contains(candidate));

        return candidate;
    }
}
