package com.inet.shared.diagnostics.widgets.support.generators;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigKeyParser;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonException;
import com.inet.lib.util.StringFunctions;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Generates a backup of the server configuration in Java properties format with sensitive values masked.
 */
public class ConfigBackupGenerator {

    // Words that mark a property key as sensitive
    private static final String[] SENSITIVE_WORDS = {"password", "apikey", "token", "secret", "private", "credential"};

    /**
     * Creates a configuration backup in Java Properties format with sensitive data masked.
     * The backup contains all configuration values; sensitive ones (passwords, keys, tokens) are masked.
     *
     * @param out The output stream to write the configuration backup to.
     * @throws IOException if an I/O error occurs while writing to the output stream.
     */
    public void writeBackup(@Nonnull OutputStream out) throws IOException {
        // The writer wraps the caller's stream but is never closed, so the caller keeps ownership
        // of the stream. Flushing the writer also flushes the stream underneath.
        PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8),
                                                  true); // autoFlush = true
        try {
            Configuration currentCfg = ConfigurationManager.getInstance().getCurrent();

            // The scope/name pair is built once because it appears both in the header and in the
            // restore command line.
            String configName =
                ConfigurationManager.getScopeName(currentCfg.getScope()) + "/" + currentCfg.getName();

            // Get current configuration properties
            Properties properties = currentCfg.getProperties();

            // Mask sensitive properties
            Properties filteredProperties = maskProperties(properties);

            // Write properties with comment header
            String headerComment = "Server Configuration Backup\n" + "Configuration: " + configName + "\n"
                    + "Sensitive values are masked with ***MASKED***\n" + "To restore: java -jar core/inetcore.jar "
                    + "-forceImportConfig " + configName + " configbackup.properties";

            filteredProperties.store(out, headerComment);

            // This flushes the stream that store wrote to, so the bytes have left any buffer
            // before the method returns.
            printWriter.flush();
        } finally {
            // Ensure all output is flushed
            printWriter.flush();
        }
    }

    /**
     * Returns true if the provided string is a JSON value.
     */
    private boolean isJsonValue(@Nullable String value) {
        if (value == null) {
            return false;
        }
        // Blank or whitespace-only values are never treated as JSON, so they are copied unchanged.
        String trimmed = value.trim();
        if (trimmed.isEmpty()) {
            return false;
        }
        //noinspection CatchMayIgnoreException
        try {
            // The untrimmed value is parsed. Whatever the Json parser accepts counts as JSON here.
            new Json().fromJson(value, Object.class);
            return true;
        } catch (JsonException e) {
            // Special case: JSON null is commonly used as value.
            if ("null".equals(trimmed)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Masks sensitive values in the provided properties by scanning for sensitive status words.
     *
     * @param properties The properties to process.
     * @return snapshot with all values masked if necessary.
     */
    private @Nonnull Properties maskProperties(@Nonnull Properties properties) {
        Properties maskedProperties = new Properties();
        // stringPropertyNames only includes entries whose key and value are both Strings, and it
        // also includes keys from any defaults.
        for (String key : properties.stringPropertyNames()) {
            String value = properties.getProperty(key);
            // The sensitive-key test comes first, so a license key whose name contains a sensitive
            // word becomes ***MASKED*** rather than a description. The key-name rule beats every
            // other branch.
            if (isSensitiveKey(key)) {
                maskedProperties.setProperty(key, "***MASKED***");
            } else if (ConfigKey.LICENSEKEY.getKey().equalsIgnoreCase(key)) {
                maskedProperties.setProperty(key, getLicenseDescription());
            } else if (isJsonValue(value)) {
                // Handle JSON values (arrays and maps)
                maskedProperties.setProperty(key, maskJsonValue(value));
            } else {
                maskedProperties.setProperty(key, value);
            }
        }
        return maskedProperties;
    }

    /**
     * Recursively masks sensitive information in parsed JSON objects (Map and List).
     * Only keys that represent sensitive data (password, apikey, token, etc.) are masked.
     *
     * @param value The parsed JSON value (Map, List, or primitive).
     * @return The masked object.
     */
    private @Nullable Object maskValue(@Nullable Object value) {
        if (value == null) {
            return null;
        }
        // Map keys are tested through String.valueOf, so a null key becomes the string "null" and
        // is never sensitive. A sensitive key replaces the whole value, including any nested
        // object or array under it.
        if (value instanceof Map map) {
            // The result is a HashMap, so key order is not kept when the map is serialised again.
            Map<Object, Object> masked = new HashMap<>(map.size());
            for (Object entryObject : map.entrySet()) {
                Map.Entry entry = (Map.Entry)entryObject;
                Object key = entry.getKey();
                Object propValue = entry.getValue();

                if (isSensitiveKey(String.valueOf(key))) {
                    masked.put(key, "***MASKED***");
                } else {
                    // Recursively process nested structures
                    masked.put(key, maskValue(propValue));
                }
            }
            return masked;
        }
        if (value instanceof List list) {
            // List order is kept. Lists have no keys, so items are only masked through maps nested
            // inside them.
            List<Object> maskedList = new ArrayList<>(list.size());
            for (Object item : list) {
                // Recursively process each item
                maskedList.add(maskValue(item));
            }
            return maskedList;
        }
        // Primitive value - return as is (only keys are masked, not values)
        return value;
    }

    /**
     * Masks sensitive keys inside a JSON value. The original string is returned whenever nothing
     * was masked or the value does not parse.
     */
    private @Nonnull String maskJsonValue(@Nonnull String value) {
        // Basic check: only process if it contains any sensitive words (to avoid overhead for normal configs)
        boolean potentiallySensitive = false;
        // This substring test scans the whole text, values included. If no sensitive word occurs
        // anywhere, no key can match either, so skipping the parse loses nothing.
        String lowerValue = value.toLowerCase();
        for (String word : SENSITIVE_WORDS) {
            if (lowerValue.contains(word)) {
                potentiallySensitive = true;
                break;
            }
        }
        if (!potentiallySensitive) {
            return value;
        }

        //noinspection CatchMayIgnoreException
        try {
            // Parse JSON and mask sensitive fields based on key names
            Object parsed = new Json().fromJson(value, Object.class);
            Object masked = maskValue(parsed);

            // If nothing was masked, return original string to preserve formatting
            if (parsed.equals(masked)) {
                return value;
            }

            // Re-serialising may change the key order and whitespace compared with the stored
            // value.
            return new Json().toJson(masked);
        } catch (JsonException e) {
            // Special case: JSON null is commonly used as value.
            if ("null".equals(value.trim())) {
                return value;
            }
            // Fallback for non-JSON values: return the original
            return value;
        }
    }

    /**
     * Checks if a property key contains sensitive information that should be masked.
     *
     * @param key The property key to check.
     * @return true if the key contains sensitive information, false otherwise.
     */
    private boolean isSensitiveKey(@Nullable String key) {
        if (key == null) {
            return false;
        }

        // Matching is by substring, so a key such as mailTokenTimeout or privateKeyPath is masked
        // too.
        String lowerKey = key.toLowerCase();

        // Check if the key contains any sensitive word
        for (String sensitiveWord : SENSITIVE_WORDS) {
            if (lowerKey.contains(sensitiveWord)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns only generic license information without sensitive details.
     * License keys are masked, but we can extract metadata if available.
     *
     * @return Generic license description or a placeholder
     */
    private @Nonnull String getLicenseDescription() {
        try {
            // Any failure while reading the license yields the mask text instead of aborting the
            // backup. An empty display name yields a fixed placeholder.
            String description = ConfigKeyParser.getCurrent().getDisplayName();
            if (StringFunctions.isEmpty(description)) {
                return "License configured (description unavailable)";
            }
            // Return display name if available (doesn't contain sensitive info)
            return description;
        } catch (Exception e) {
            return "***MASKED***";
        }
    }
}
