/*
 * Registers the IO speed benchmark with its key, its single service method, the client script and
 * page found next to this class, and its sort position.
 */
package com.inet.shared.diagnostics.widgets.benchmark.tasks.iospeed;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.BenchmarkTask;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * provider for IO Speed test
 *
 */
public class IoSpeedBenchmarkTask implements BenchmarkTask {

    @Override
    public String getKey() {
        return "iospeedBenchmarkTask";
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ServiceMethod<?, ?>> getServiceMethods() {
        // Each call returns a fresh list holding a new IoSpeedTestMethod.
        List<ServiceMethod<?, ?>> serviceMethods = new ArrayList<>();
        serviceMethods.add(new IoSpeedTestMethod());
        return serviceMethods;
    }

    @Override
    public URL getJavaScriptControllerFilePath() {
        // getResource resolves the name relative to this class's package and gives null if the
        // file is missing.
        return getClass().getResource("iospeed.js");
    }

    @Override
    public URL getHtmlFilePath() {
        return getClass().getResource("benchmark-iospeed.html");
    }

    @Override
    public int getOrderNumber() {
        // The highest order number among the tasks shown here.
        return 160;
    }
}
