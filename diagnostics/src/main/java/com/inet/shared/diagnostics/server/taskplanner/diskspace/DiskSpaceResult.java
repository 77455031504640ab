package com.inet.shared.diagnostics.server.taskplanner.diskspace;

import com.inet.shared.diagnostics.DiagnosticsPlugin;
import com.inet.shared.diagnostics.shared.DiagnosticsUtils;
import com.inet.taskplanner.server.api.job.JobResultContainer;
import com.inet.taskplanner.server.api.result.Result;
import com.inet.taskplanner.server.api.result.ResultFlavor;
import com.inet.taskplanner.server.api.result.StringTextResult;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Result of {@link FreeDiskSpaceJob}.
 */
public class DiskSpaceResult extends JobResultContainer
{

    private Map<String, DiskUsage> usages;

    /**
     * Creates a new result container for the passed usages.
     * @param usages with any count of entries.
     * @return a new container holding the usages.
     */
    public static JobResultContainer create(Map<String, DiskUsage> usages)
    {
        DiskSpaceResult container = new DiskSpaceResult();
        container.usages = usages;
        return container;
    }

    @Override
    public List<ResultFlavor> getFlavors()
    {
        return Arrays.asList(ResultFlavor.NONE, ResultFlavor.TEXT);
    }

    @Override
    public List<Result> getResults(ResultFlavor flavor)
    {
        // Only the TEXT flavor produces output: one line per location, joined with newlines. NONE
        // and any other flavor yield an empty list.
        if (flavor == ResultFlavor.TEXT)
        {
            String output = String.join("\n", usages.entrySet().stream()
                    .map(e -> {
                        DiskUsage usage = e.getValue();
                        return DiagnosticsPlugin.MSG.getMsg("taskplanner.freediskspace.result", //
                                DiagnosticsPlugin.MSG.getMsg("taskplanner.freediskspace.type." + e.getKey()), //
                                formatBytes(usage.total), formatBytes(usage.freeSpace), formatBytes(usage.usableSpace));
                    })//
                    .collect(Collectors.toList()));
            return Arrays.asList(new StringTextResult(output, "text/plain; charset=utf-8"));
        }
        return Collections.emptyList();
    }

    @Override
    public Map<String, String> getMetaProperties()
    {
        // Keyed by location key. The keys come from a map, so toMap never sees duplicates.
        return usages.entrySet().stream()//
                .collect(Collectors.toMap(//
                        e -> e.getKey(), //
                        e -> DiagnosticsPlugin.MSG.getMsg("taskplanner.freediskspace.result", //
                                DiagnosticsPlugin.MSG.getMsg("taskplanner.freediskspace.type." + e.getKey()),//
                                formatBytes(e.getValue().total), formatBytes(e.getValue().freeSpace), formatBytes(e.getValue().usableSpace))));
    }

    @Override
    public void cleanup()
    {

    }

    protected static String formatBytes(long bytes)
    {
        // A mutable copy is required because formatScaled removes units as it scales. The
        // fixed-size list from Arrays.asList would throw on remove.
        return formatScaled(bytes, new ArrayList<>(Arrays.asList(" Bytes", "KB", "MB", "GB", "TB")));
    }

    private static String formatScaled(double value, List<String> units)
    {
        // Divides by 1024 per step until the value drops below 1024 or only TB is left. For
        // example, 1536 gives "1.5KB" and 500 gives "500 Bytes". Larger values stay in TB.
        if (value >= 1024 && units.size() > 1)
        {
            units.remove(0);
            return formatScaled(value / 1024, units);
        }

        return formatValue(value, units.get(0));
    }

    private static String formatValue(double value, String unit)
    {
        // At most two decimals, with trailing zeros dropped: 2.0 prints as "2".
        return new DecimalFormat("0.##").format(value) + unit;

    }

    /**
     * The input is megabytes and the result is bytes. For example, "500" gives 500 × 1024 × 1024 =
     * 524288000. Null, empty and unparsable input all give 0, and the last case is logged.
     */
    protected static long parseMegabytes(String megabytes)
    {
        try
        {
            if (megabytes == null || megabytes.isEmpty())
            {
                return 0;
            }

            return Long.valueOf(megabytes) * 1024 * 1024;
        }
        catch (NumberFormatException e)
        {
            DiagnosticsUtils.LOGGER.error("Can not convert string input to a long number: " + megabytes);
            return 0;
        }
    }

    /**
     * Represents a usage for one path
     */
    public static class DiskUsage
    {

        private long total;

        private long usableSpace;

        private long freeSpace;

        /**
         * Determines the usage for a passed file object.
         * @param file with the exact or one of the parent path of the path to get the usage from.
         * @return a new disk usage for the passed parameters.
         */
        @SuppressWarnings("NP_GUARANTEED_DEREF_ON_EXCEPTION_PATH")
        public static DiskUsage fromFile(File file)
        {
            DiskUsage usage = new DiskUsage();
            // Each value is read separately, and each may come from a different ancestor if a
            // nearer path reports 0.
            usage.total = readSpace(file, f -> f.getTotalSpace());
            usage.usableSpace = readSpace(file, f -> f.getUsableSpace());
            usage.freeSpace = readSpace(file, f -> f.getFreeSpace());
            return usage;
        }

        private static long readSpace(File file, Function<File, Long> supplier)
        {
            long space = 0;
            // File reports 0 for a path that does not exist, so the loop walks up to the first
            // parent that reports a size. It returns 0 if no ancestor does or if file is null.
            while (file != null &&  (space = supplier.apply(file)) == 0)
            {
                file = file.getParentFile();
            }
            return space;
        }

        /**
         * Gets the free space of one disk represented with this usage.
         * @return the free space in bytes
         */
        public long getFreeSpace()
        {
            return freeSpace;
        }

        /**
         * Gets the usable space of one disk represented with this usage.
         * @return the usable space in bytes
         */
        public long getUsableSpace()
        {
            return usableSpace;
        }

    }

}
