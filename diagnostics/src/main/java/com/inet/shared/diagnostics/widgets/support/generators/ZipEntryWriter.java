package com.inet.shared.diagnostics.widgets.support.generators;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;

/**
 * Utility class for writing text content to ZIP archive entries.
 * <p>
 * Creates text files in ZIP archives with UTF-8 encoding and the current time as timestamp.
 * </p>
 */
class ZipEntryWriter {

    /**
     * Writes a text file entry to the ZIP archive with the given filename and content.
     * <p>
     * This method:
     * <ul>
     *   <li>Creates a new ZIP entry with the specified filename</li>
     *   <li>Sets the entry timestamp to the current system time</li>
     *   <li>Encodes the content using UTF-8</li>
     *   <li>Writes the encoded content to the ZIP stream</li>
     *   <li>Closes the entry to finalize it</li>
     * </ul>
     * </p>
     *
     * @param zipOut   The ZIP output stream to write to
     * @param filename The filename for the ZIP entry (UTF-8 supported)
     * @param content  The text content to write (UTF-8 encoded)
     *
     * @throws IOException          if writing to the ZIP stream fails
     * @throws NullPointerException if any parameter is null
     */
    static void writeEntry(@Nonnull ZipOutputStream zipOut, @Nonnull String filename, @Nonnull String content)
            throws IOException {
        // A null name or content also fails, with a plain NullPointerException from ZipEntry or
        // getBytes.
        if (zipOut == null) {
            throw new NullPointerException("ZipOutputStream must not be null");
        }

        // putNextEntry throws ZipException if this name is already in the archive.
        ZipEntry entry = new ZipEntry(filename);
        entry.setTime(System.currentTimeMillis());
        // putNextEntry first closes any entry that is still open, so a failed earlier entry does
        // not block this one.
        zipOut.putNextEntry(entry);
        // The whole text is encoded in memory before it is written.
        zipOut.write(content.getBytes(StandardCharsets.UTF_8));
        zipOut.closeEntry();
    }
}
