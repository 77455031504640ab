package com.inet.shared.diagnostics.server.taskplanner.diskspace;

import com.inet.shared.diagnostics.DiagnosticsPlugin;
import com.inet.shared.diagnostics.shared.DiagnosticsUtils;
import com.inet.taskplanner.server.api.job.JobResultContainer;
import com.inet.taskplanner.server.api.result.Result;
import com.inet.taskplanner.server.api.result.ResultFlavor;
import com.inet.taskplanner.server.api.result.StringTextResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * Result container of the free disk space job.
 */
public class DiskSpaceResultContainer extends JobResultContainer {

    /**
     * Keyed by extension name and set only through createResult.
     */
    private Map<String, DiskSpace> diskSpaces;

    public static JobResultContainer createResult(Map<String, DiskSpace> diskSpaces) {
        DiskSpaceResultContainer result = new DiskSpaceResultContainer();
        result.diskSpaces = diskSpaces;
        return result;
    }

    @Override
    public @Nonnull List<ResultFlavor> getFlavors() {
        return Arrays.asList(ResultFlavor.NONE, ResultFlavor.TEXT);
    }

    @Override
    public @Nonnull List<Result> getResults(@Nonnull ResultFlavor flavor) {
        if (flavor == ResultFlavor.TEXT) {
            // One line per location, joined by newlines. The order follows HashMap iteration and
            // is not fixed.
            String value = String.join("\n", diskSpaces.entrySet().stream().map((entry) -> {
                DiskSpace diskSpace = entry.getValue();
                return DiagnosticsPlugin.MSG.getMsg("taskplanner.freediskspace.result",
                    diskSpace.getProvider().displayName(),
                    formatBytes(diskSpace.getTotal()),
                    formatBytes(diskSpace.getFree()),
                    formatBytes(diskSpace.getUsable())
                );
            }).collect(Collectors.toList()));
            return Arrays.asList(new StringTextResult(value, "text/plain; charset=utf-8"));
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public @Nonnull Map<String, String> getMetaProperties() {
        // Keys come from a map, so toMap never meets a duplicate. Each value is the same text as
        // the matching TEXT line.
        return diskSpaces.entrySet().stream().collect(Collectors.toMap(entry -> {
            return entry.getKey();
        }, entry -> {
            return DiagnosticsPlugin.MSG.getMsg("taskplanner.freediskspace.result",
                entry.getValue().getProvider().displayName(),
                formatBytes(entry.getValue().getTotal()),
                formatBytes(entry.getValue().getFree()),
                formatBytes(entry.getValue().getUsable()));
        }));
    }

    @Override
    public void cleanup() {
        // do nothing
    }

    protected static String formatBytes(long bytes) {
        // A new mutable list on every call, because scaleBytes removes entries from it. A bare
        // Arrays.asList list would throw on remove.
        List<String> powers = new ArrayList<>(Arrays.asList(" Bytes", "KB", "MB", "GB", "TB"));
        return scaleBytes(bytes, powers);
    }

    /**
     * In case the value is too large, scale the bytes up to the next unit and start over.
     * @param value The scaling byte value
     * @param units List of available units
     * @return The formated scaling value with highest unit
     */
    private static String scaleBytes(double value, List<String> units) {
        // Divides by 1024 per unit, e.g. 1536 gives "1.5KB" and 5368709120 gives "5GB". TB is the
        // last unit, so 2048 TB stays "2048TB". Values below 1024, including negative ones, stay
        // in " Bytes".
        if (value >= 1024 && units.size() > 1) {
            units.remove(0);
            return scaleBytes(value / 1024, units);
        }
        return formatWithUnit(value, units.get(0));
    }

    /**
     * Format the double value with up to two decimal digits and concatenate the unit.
     * @param value Value which needs formating
     * @param unit  Unit to append
     * @return The formated value with unit
     */
    private static String formatWithUnit(double value, String unit) {
        // Trailing zeros are dropped: 1.5 gives "1.5", 2.0 gives "2", and 1.256 rounds to "1.26".
        // Only " Bytes" carries a leading space.
        return new DecimalFormat("0.##").format(value) + unit;
    }

    /**
     * Estimate the value of string in megabytes value. The value in megabytes will be converted to bytes number.
     * @param megabytes Megabytes to convert
     * @return Megabytes converted to bytes, 0 if the value is not parseable
     */
    protected static long parseMegabytes(String megabytes) {
        try {
            if (megabytes != null && !megabytes.isEmpty()) {
                // "100" gives 104857600 bytes. Text with spaces or decimals throws
                // NumberFormatException, which is logged, and 0 is returned.
                return Long.valueOf(megabytes) * 1024 * 1024;
            }
        } catch (NumberFormatException e) {
            DiagnosticsUtils.LOGGER.error("Can not convert string input to a long number: " + megabytes);
        }
        return 0l;
    }

}
