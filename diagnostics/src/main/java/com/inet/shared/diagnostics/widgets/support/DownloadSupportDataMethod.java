package com.inet.shared.diagnostics.widgets.support;

import com.inet.lib.json.Json;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.DiagnosticsUtils;
import com.inet.shared.diagnostics.shared.SupportDataExtension;
import com.inet.shared.servlet.ServletUtils;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Service method for downloading support data as a ZIP file.
 */
public class DownloadSupportDataMethod extends ServiceMethod<Void, Void> {

    /**
     * Builds the ZIP, streams it as an attachment and then deletes the temporary file in every
     * outcome, whether it succeeded or failed.
     */
    @SuppressFBWarnings(value = "XSS_SERVLET", justification = "Response is plain text")
    public @Nullable Void handleDownload(@Nonnull HttpServletRequest req, @Nonnull HttpServletResponse resp, @Nullable Void data) throws IOException {
        DiagnosticsUtils.LOGGER.info("[DownloadSupportDataMethod] Generating diagnostic ZIP...");

        File zipFile = null;
        try {
            // Parse selected keys from request parameters
            String[] keysArray = req.getParameterValues("keys");
            // Without any "keys" parameter only "general" is collected. Repeated "keys" parameters
            // each add one key.
            List<String> selectedKeys = keysArray != null ? Arrays.asList(keysArray) : Arrays.asList("general");
            DiagnosticsUtils.LOGGER.debug("[DownloadSupportDataMethod] Selected keys: " + selectedKeys);

            // Parse extension configurations from request parameters
            // Parameters like "config_{extensionKey}" with a JSON object as value are used to pass config to extensions
            Map<String, Map<String, Object>> extensionConfigs = readExtensionConfigs(req);

            // Get all available extensions
            List<SupportDataExtension> extensions = ServerPluginManager.getInstance().get(SupportDataExtension.class);

            // Create the support data ZIP with configurations
            SupportDataZipBuilder zipBuilder = createZipper();
            // zipFile is assigned before sending, so the finally block can remove it even when
            // sending fails.
            zipFile = zipBuilder.createZip(selectedKeys, extensions, extensionConfigs);

            // Send as attachment
            ServletUtils.setContentDisposition(resp, zipFile.getName(), true);

            // Send the ZIP file
            ServletUtils.sendStaticContent(zipFile, req, resp);
            DiagnosticsUtils.LOGGER.info("[DownloadSupportDataMethod] ZIP downloaded successfully: " + zipFile.length() + " bytes");

        } catch (Exception e) {
            // Writes a plain-text error first and then rethrows. Exceptions other than IOException
            // are wrapped so the method signature stays IOException only.
            DiagnosticsUtils.LOGGER.error("[DownloadSupportDataMethod] Error generating diagnostic ZIP: " + e.getMessage(), e);

            // Send user-friendly error response
            sendErrorResponse(resp, e);

            // Re-throw if it's an IOException (for standard error handling)
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException("Error generating diagnostic data", e);
        } finally {
            // Delete temporary ZIP file after sending
            if (zipFile != null && zipFile.exists()) {
                try {
                    // Runs only after sendStaticContent has finished reading the file.
                    zipFile.delete();
                    DiagnosticsUtils.LOGGER.debug("[DownloadSupportDataMethod] Temporary ZIP file deleted");
                } catch (Exception e) {
                    DiagnosticsUtils.LOGGER.error("[DownloadSupportDataMethod] Failed to delete temporary ZIP: " + e.getMessage(), e);
                }
            }
        }
        return null;
    }

    /**
     * @return the {@link SupportDataZipBuilder} to create zip
     */
    @Nonnull
    SupportDataZipBuilder createZipper() {
        // Package-private, so a subclass in this package can supply a different builder.
        return new SupportDataZipBuilder();
    }

    /**
     * Send a user-friendly error response to the browser.
     * This prevents the browser from showing a generic "connection closed" error.
     */
    private void sendErrorResponse( @Nonnull HttpServletResponse resp, @Nonnull Exception e ) throws IOException {
        // Check if response was already committed (headers sent)
        if (resp.isCommitted()) {
            // Once headers are sent the status cannot be changed, and reset() would throw
            // IllegalStateException.
            return;
        }

        // Reset the response to clear any partial headers
        resp.reset();
        // reset() also clears the attachment header set earlier, so the browser shows this text
        // instead of saving a file.
        resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        resp.setCharacterEncoding(StandardCharsets.UTF_8.name());
        resp.setContentType("text/plain; charset=utf-8");

        // Some exceptions carry no message; the simple class name is used in that case.
        String errorMessage = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
        ServletOutputStream out = resp.getOutputStream();
        out.write(("Error generating diagnostic data: " + errorMessage + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Reads extension configurations from request parameters.
     * <p>
     * Parameters are expected in format: {@code config_extensionKey=jsonObject}
     * </p>
     *
     * @param req the HTTP request
     * @return map of extension key -> config map (configKey -> value)
     */
    private @Nonnull Map<String, Map<String, Object>> readExtensionConfigs(@Nonnull HttpServletRequest req) {
        // The key is the parameter name after "config_": for example "config_logs" gives "logs",
        // and "config_" alone gives an empty key. Empty values are skipped. Invalid JSON is logged
        // and skipped, so one bad config does not stop the download.
        Map<String, Map<String, Object>> configs = new HashMap<>();
        
        Enumeration<String> paramNames = req.getParameterNames();
        while (paramNames.hasMoreElements()) {
            String paramName = paramNames.nextElement();
            
            // Check for config parameters: "config_extensionKey"
            if (paramName.startsWith("config_")) {
                String extensionKey = paramName.substring("config_".length());

                // For a repeated parameter only the first value is read.
                String jsonValue = req.getParameter(paramName);
                if (jsonValue != null && !jsonValue.isEmpty()) {
                    try {
                        // The raw Map.class gives an unchecked map. Its values have whatever types
                        // the JSON parser produces.
                        Map<String, Object> config = new Json().fromJson(jsonValue, Map.class);
                        configs.put(extensionKey, config);
                        DiagnosticsUtils.LOGGER.debug("[DownloadSupportDataMethod] Loaded config for extension: " + extensionKey);
                    } catch (Exception e) {
                        DiagnosticsUtils.LOGGER.warn("[DownloadSupportDataMethod] Failed to parse config for extension " + extensionKey + ": " + e.getMessage());
                    }
                }
            }
        }
        
        return configs;
    }

    @Override
    @Nonnull
    public String getMethodName() {
        return "downloadSupportData";
    }

    @Override
    public short getMethodType() {
        return 2;
    }

    @Override
    @SuppressFBWarnings(value = "XSS_SERVLET", justification = "Response is plain text")
    public @Nullable Void invoke(@Nonnull HttpServletRequest req, @Nonnull HttpServletResponse resp, @Nullable Void data) throws IOException {
        // Delegates to the public method that holds the logic.
        return handleDownload(req, resp, data);
    }
}
