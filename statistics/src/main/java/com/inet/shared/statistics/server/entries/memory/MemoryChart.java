/*
 * Builds a line chart of heap usage from the samples held by a MemoryStatistics instance. getData
 * reduces the samples to one peak total and one peak used value per minute. It puts zeros in the
 * minutes next to each sample and turns both maps into time-sorted series. Each total point gets a
 * label with reserved, used and total sizes. The x axis covers the day before the call, and the y
 * axis goes up to the larger of the JVM heap limit and the highest sampled total.
 */
package com.inet.shared.statistics.server.entries.memory;

import com.inet.http.servlet.ClientLocale;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.chart.ChartData;
import com.inet.shared.statistics.api.chart.StatisticChart;
import com.inet.shared.statistics.api.chart.options.Axis;
import com.inet.shared.statistics.api.chart.options.ChartOptions;
import com.inet.shared.statistics.api.chart.plots.Lines;
import com.inet.shared.statistics.api.chart.plots.Plot;
import com.inet.shared.statistics.api.chart.plots.Serie;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Statistics chart extension. Shows the memory usage.
 *
 */
public class MemoryChart extends StatisticChart {
    /**
     * Width of each time bucket: 60,000 ms, which is one minute. It also scales the span of the x
     * axis below.
     */
    private long intervalMillis = 1000l * 60l;
    private MemoryStatistics statistics;

    public MemoryChart(MemoryStatistics statistics) {
        this.statistics = statistics;
    }

    @Override
    public String getExtensionName() {
        return "memory_chart";
    }

    @Override
    public String getTitle() {
        return StatisticsPlugin.MSG.getMsg("statistics.entry.memory.linechart.title");
    }

    @Override
    public ChartData getData(Map<String, String> filterSettings) {
        long maxMemory = Runtime.getRuntime().maxMemory();

        Serie series1 = new Serie();
        Serie series2 = new Serie();
        // The samples as the statistics entry holds them. Each sample has a time, a total and a
        // used byte count.
        ArrayList<MemoryDetailsEntry> entries = (ArrayList<MemoryDetailsEntry>)statistics.getUpdatedValue();

        HashMap<Long, Long> totalCounters = new HashMap<>();
        HashMap<Long, Long> usedCounters = new HashMap<>();
        long currentTime = System.currentTimeMillis();
        for (MemoryDetailsEntry entry : entries) {
            // For example, a sample at 125,000 ms falls in minute 2, and its neighbours are
            // minutes 1 and 3.
            Long minute = entry.getTime() / intervalMillis;
            Long lastMinute = minute - 1;
            Long nextMinute = minute + 1;
            // The following minute gets a zero only if it has already started. With minute 2 and a
            // current time of 150,000 ms, minute 3 starts at 180,000 and is skipped.
            if (nextMinute * intervalMillis > currentTime) {
                nextMinute = null;
            }

            Long count = totalCounters.get(minute);
            if (count == null) {
                totalCounters.put(minute, entry.getTotal());
            } else {
                // When one minute has several samples, the bucket keeps the peak value, not the
                // latest one.
                totalCounters.put(minute, Math.max(entry.getTotal(), count));
            }
            // Neighbouring minutes get zero only where no real value exists yet, so the plotted
            // values fall to zero beside each run of sampled minutes.
            if (totalCounters.get(lastMinute) == null) {
                totalCounters.put(lastMinute, 0l);
            }
            if (nextMinute != null && totalCounters.get(nextMinute) == null) {
                totalCounters.put(nextMinute, 0l);
            }
            // A sampled total above the reported heap limit raises the top of the y axis.
            maxMemory = Math.max(maxMemory, entry.getTotal());

            count = usedCounters.get(minute);
            if (count == null) {
                usedCounters.put(minute, entry.getUsed());
            } else {
                usedCounters.put(minute, Math.max(entry.getUsed(), count));
            }
            if (usedCounters.get(lastMinute) == null) {
                usedCounters.put(lastMinute, 0l);
            }
            if (nextMinute != null && usedCounters.get(nextMinute) == null) {
                usedCounters.put(nextMinute, 0l);
            }
        }

        for (Map.Entry<Long, Long> entry : totalCounters.entrySet()) {
            // Keys are minute indexes, so multiplying by intervalMillis gives the bucket start in
            // milliseconds for both the label and the x value.
            String label = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, ClientLocale.getThreadLocale()).format(new Date(entry.getKey() * intervalMillis));
            label += "\n";
            long totalMem = entry.getValue();
            long usedMem = 0;
            Long used = usedCounters.get(entry.getKey());
            if (used != null) {
                usedMem = used;
            }
            // Reserved is the part of the total that is not in use. For example, a total of 512 MB
            // with 200 MB used shows 312 MB.
            label += StatisticsPlugin.MSG.getMsg("statistics.entry.memory.linechart.legend.reserved") + ": " + MemoryStatistics.formatBytes(totalMem - usedMem);
            if (used != null) {
                label += "\n";
                label += StatisticsPlugin.MSG.getMsg("statistics.entry.memory.linechart.legend.used") + ": " + MemoryStatistics.formatBytes(used);
            }
            label += "\n";
            label += StatisticsPlugin.MSG.getMsg("statistics.entry.memory.linechart.legend.total") + ": " + MemoryStatistics.formatBytes(totalMem);
            series1.addSerie(entry.getKey() * intervalMillis, entry.getValue(), label);
        }

        for (Map.Entry<Long, Long> entry : usedCounters.entrySet()) {
            series2.addSerie(entry.getKey() * intervalMillis, entry.getValue(), null);
        }

        // Points are sorted by their time value because HashMap iteration gives no time order.
        Comparator<Object[]> comparator = new Comparator<Object[]>() {
            @Override
            public int compare(Object[] o1, Object[] o2) {
                if (o1[0] instanceof Long && o2[0] instanceof Long) {
                    return ((Long)o1[0]).compareTo((Long)o2[0]);
                }
                return 0;
            }
        };
        Collections.sort(series1, comparator);
        Collections.sort(series2, comparator);

        Axis axisX = new Axis(true);
        axisX.setTickFormat(Axis.TickFormat.time);
        long currentTimeMillis = System.currentTimeMillis();
        axisX.setMax(currentTimeMillis);
        // The window is intervalMillis * 60 * 24 ms wide, which is one day at one minute, and it
        // ends now.
        axisX.setMin(currentTimeMillis - intervalMillis * 60l * 24l);
        Axis axisY = new Axis(false);
        axisY.setMax(maxMemory);
        axisY.setTickFormat(Axis.TickFormat.memory);
        ChartOptions options = new ChartOptions();
        options.setShowXTrackLine(true);
        options.setxAxis(axisX);
        options.setyAxis(axisY);

        ChartData data = new ChartData(options);

        Lines lines1 = new Lines();
        lines1.setFilled(true);
        // The first plot draws the per-minute totals, and its points carry the labels built above.
        Plot chartplot1 = new Plot(series1, StatisticsPlugin.MSG.getMsg("statistics.entry.memory.linechart.legend.reserved"));
        chartplot1.setLines(lines1);
        data.addPlot(chartplot1);

        Lines lines2 = new Lines();
        lines2.setFilled(true);
        // Used values are plotted without labels.
        Plot chartplot2 = new Plot(series2, StatisticsPlugin.MSG.getMsg("statistics.entry.memory.linechart.legend.used"));
        chartplot2.setLines(lines2);
        data.addPlot(chartplot2);

        return data;
    }

}
