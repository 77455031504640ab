package com.inet.shared.diagnostics.widgets.benchmark.tasks.cpu;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.BenchmarkTask;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple benchmark task that requests the current CPU usage from the server
 * and displays it.
 * This is not a real benchmark because this task does not actually stress the CPU
 * to measure anything.
 */
public class CpuBenchmarkTask implements BenchmarkTask {

    @Override
    public String getKey() {
        // This key must match the one the browser uses to run this task.
        return "cpuBenchmarkTask";
    }

    @Override
    public List<ServiceMethod<?, ?>> getServiceMethods() {
        List<ServiceMethod<?, ?>> serviceMethods = new ArrayList<>();
        serviceMethods.add(new CpuServiceMethod());
        return serviceMethods;
    }

    @Override
    public URL getJavaScriptControllerFilePath() {
        // Resolved relative to this class's package. Returns null if cpu.js is missing.
        return getClass().getResource("cpu.js");
    }

    @Override
    public URL getHtmlFilePath() {
        return getClass().getResource("benchmark-cpu.html");
    }

    @Override
    public int getOrderNumber() {
        // Lowest ordering value among these tasks. The CPU speed task uses 150.
        return 10;
    }
}
