/*
 * Registers the CPU speed benchmark by offering one CpuSpeedServiceMethod as its server call and
 * pointing to the cpuspeed.js controller and benchmark-cpuspeed.html view, both resolved relative
 * to this class.
 */
package com.inet.shared.diagnostics.widgets.benchmark.tasks.cpuspeed;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.BenchmarkTask;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple benchmark task that requests CPU performance from the server
 * and displays it.
 */
public class CpuSpeedBenchmarkTask implements BenchmarkTask {

    @Override
    public String getKey() {
        return "cpuspeedBenchmarkTask";
    }

    @Override
    public List<ServiceMethod<?, ?>> getServiceMethods() {
        List<ServiceMethod<?, ?>> serviceMethods = new ArrayList<>();
        // Each call builds a new list holding a new service method instance.
        serviceMethods.add(new CpuSpeedServiceMethod());
        return serviceMethods;
    }

    @Override
    public URL getJavaScriptControllerFilePath() {
        // Class.getResource yields null when the file is not beside this class.
        return getClass().getResource("cpuspeed.js");
    }

    @Override
    public URL getHtmlFilePath() {
        return getClass().getResource("benchmark-cpuspeed.html");
    }

    @Override
    public int getOrderNumber() {
        // Larger than the values 10, 40 and 41 used by the other benchmark tasks.
        return 150;
    }
}
