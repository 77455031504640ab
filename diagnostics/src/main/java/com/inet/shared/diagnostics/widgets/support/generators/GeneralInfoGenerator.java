/*
 * Writes a plain-text server report to the caller's stream through a UTF-8 PrintWriter: a header
 * and timestamp, then six sections in fixed order, then a footer. Each private section method
 * takes the same writer and prints a dashed title, its "Label: value" lines and one blank line.
 * Missing system properties print as "Unknown", and formatBytes turns the memory figures into
 * units. The writer is flushed but never closed, so the caller's stream stays open and closing it
 * is left to the caller.
 */
package com.inet.shared.diagnostics.widgets.support.generators;

import com.inet.plugin.ApplicationDescription;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Generates comprehensive general server information report including system information,
 * server details, OS, Java runtime, and memory statistics.
 */
public class GeneralInfoGenerator {

    /**
     * Writes general information about the server to the output stream.
     *
     * @param out The output stream to write the report to.
     * @throws IOException if an I/O error occurs while writing.
     */
    public void writeReport(@Nonnull OutputStream out) throws IOException {
        // With autoFlush on, each println pushes its line to the stream. A PrintWriter does not
        // throw on a failed write; it only sets its error flag, which this method does not read.
        PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8),
                                                  true); // autoFlush = true

        // The flush in finally still runs when a section throws, so the lines printed before the
        // failure reach the stream while the exception propagates.
        try {
            // Header
            printWriter.println("========================================");
            printWriter.println("General Server Information");
            printWriter.println("========================================");
            printWriter.println();

            // Timestamp
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
            // The pattern uses the default time zone, and Z prints its offset, for example
            // "+0100". A new formatter is made on each call, so no formatter instance is shared
            // between threads.
            printWriter.println("Generated: " + dateFormat.format(new Date()));
            printWriter.println();

            // Server Information
            writeServerInfo(printWriter);

            // Operating System Information
            writeOsInfo(printWriter);

            // Java Runtime Information
            writeJavaRuntime(printWriter);

            // Memory Information
            writeMemoryInfo(printWriter);

            // Locale and Encoding Information
            writeLocaleInfo(printWriter);

            // VM Arguments
            writeVmArguments(printWriter);

            // Footer
            printWriter.println("========================================");
            printWriter.println("End of General Information");
            printWriter.println("========================================");

            printWriter.flush();
        } finally {
            // Ensure all output is flushed
            printWriter.flush();
        }
    }

    /**
     * Writes server-specific information.
     */
    private void writeServerInfo(@Nonnull PrintWriter printWriter) {
        printWriter.println("----------------------------------------");
        printWriter.println("Server Information");
        printWriter.println("----------------------------------------");

        printWriter.println("Product Name: " + ApplicationDescription.get().getApplicationName());
        printWriter.println("Server Version: 26.10.213");

        printWriter.println();
    }

    /**
     * Writes operating system information.
     */
    private void writeOsInfo(@Nonnull PrintWriter printWriter) {
        printWriter.println("----------------------------------------");
        printWriter.println("Operating System");
        printWriter.println("----------------------------------------");

        printWriter.println("OS Name: " + System.getProperty("os.name", "Unknown"));
        printWriter.println("OS Version: " + System.getProperty("os.version", "Unknown"));
        printWriter.println("OS Architecture: " + System.getProperty("os.arch", "Unknown"));
        // This is the number of processors the JVM can use right now, which can be fewer than the
        // machine has.
        printWriter.println("Available Processors: " + Runtime.getRuntime().availableProcessors());

        printWriter.println();
    }

    /**
     * Writes Java runtime information.
     */
    private void writeJavaRuntime(@Nonnull PrintWriter printWriter) {
        printWriter.println("----------------------------------------");
        printWriter.println("Java Runtime");
        printWriter.println("----------------------------------------");

        printWriter.println("Java Version: " + System.getProperty("java.version", "Unknown"));
        printWriter.println("Java Vendor: " + System.getProperty("java.vendor", "Unknown"));
        printWriter.println("Java VM Name: " + System.getProperty("java.vm.name", "Unknown"));
        printWriter.println("Java VM Version: " + System.getProperty("java.vm.version", "Unknown"));
        printWriter.println("Java VM Vendor: " + System.getProperty("java.vm.vendor", "Unknown"));
        printWriter.println("Java Home: " + System.getProperty("java.home", "Unknown"));
        printWriter.println("Java Class Path: " + System.getProperty("java.class.path", "Unknown"));

        printWriter.println();
    }

    /**
     * Writes memory information.
     */
    private void writeMemoryInfo(@Nonnull PrintWriter printWriter) {
        printWriter.println("----------------------------------------");
        printWriter.println("Memory Information");
        printWriter.println("----------------------------------------");

        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        // The total is the heap reserved so far, max is the most the heap may grow to, and free is
        // measured inside total. For example, a total of 512 MB with 200 MB free gives 312 MB
        // used.
        long totalMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        long usedMemory = totalMemory - freeMemory;

        printWriter.println("Max Memory: " + formatBytes(maxMemory));
        printWriter.println("Total Memory: " + formatBytes(totalMemory));
        printWriter.println("Used Memory: " + formatBytes(usedMemory));
        printWriter.println("Free Memory: " + formatBytes(freeMemory));

        printWriter.println();
    }

    /**
     * Writes locale and encoding information.
     */
    private void writeLocaleInfo(@Nonnull PrintWriter printWriter) {
        printWriter.println("----------------------------------------");
        printWriter.println("Locale and Encoding");
        printWriter.println("----------------------------------------");

        printWriter.println("Default Locale: " + Locale.getDefault());
        // The default charset and the file.encoding property are printed separately because they
        // are read from different places and need not match.
        printWriter.println("Default Charset: " + Charset.defaultCharset());
        printWriter.println("File Encoding: " + System.getProperty("file.encoding", "Unknown"));
        printWriter.println("User Language: " + System.getProperty("user.language", "Unknown"));
        printWriter.println("User Country: " + System.getProperty("user.country", "Unknown"));
        printWriter.println("User Timezone: " + System.getProperty("user.timezone", "Unknown"));

        printWriter.println();
    }

    /**
     * Writes JVM arguments information.
     */
    private void writeVmArguments(@Nonnull PrintWriter printWriter) {
        printWriter.println("----------------------------------------");
        printWriter.println("VM Arguments");
        printWriter.println("----------------------------------------");

        try {
            // Only the JVM's own options are listed, not the arguments passed to main. If the
            // MXBean call fails, the error text goes into the report and the section still ends
            // with its blank line.
            List<String> vmArgs = ManagementFactory.getRuntimeMXBean().getInputArguments();
            if (vmArgs.isEmpty()) {
                printWriter.println("No VM arguments");
            } else {
                for (String arg : vmArgs) {
                    printWriter.println("  " + arg);
                }
            }
        } catch (Exception e) {
            printWriter.println("Error retrieving VM arguments: " + e.getMessage());
        }

        printWriter.println();
    }

    /**
     * Formats bytes to human-readable format.
     */
    private @Nonnull String formatBytes(long bytes) {
        // Values below 1024, zero and negative values included, print as plain bytes. Math.log
        // would give NaN for a negative value and negative infinity for zero.
        if (bytes < 1024) {
            return bytes + " B";
        }

        // The exponent picks the unit: exponent 1 gives K, and up to exponent 6 gives E. Example:
        // 1536 gives exponent 1, so 1.50 KB. 5368709120 gives exponent 3, so 5.00 GB.
        int exp = (int)(Math.log(bytes) / Math.log(1024));
        // Since a long is below 2^63 and 1024 is 2^10, exp is never above 6, so the index stays
        // between 0 and 5. When maxMemory reports no limit, Long.MAX_VALUE gives exp 6 and prints
        // as 8.00 EB.
        char unit = "KMGTPE".charAt(exp - 1);
        double value = bytes / Math.pow(1024, exp);

        // String.format uses the default locale, so the decimal separator can be a comma, for
        // example "1,50 KB".
        return String.format("%.2f %sB", value, unit);
    }
}
