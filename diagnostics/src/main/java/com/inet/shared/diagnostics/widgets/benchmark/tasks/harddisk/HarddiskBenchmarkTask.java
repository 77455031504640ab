/*
 * Registers the hard disk benchmark. It supplies the task's key and the one service method that
 * reads free disk space. It also names the client script and page, found next to this class, and
 * the task's sort position.
 */
package com.inet.shared.diagnostics.widgets.benchmark.tasks.harddisk;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.BenchmarkTask;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Provider for the hard disk benchmark test.
 *
 */
public class HarddiskBenchmarkTask implements BenchmarkTask {

    @Override
    public String getKey() {
        return "harddiskBenchmarkTask";
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ServiceMethod<?, ?>> getServiceMethods() {
        // A new list and a new method object are built on every call.
        List<ServiceMethod<?, ?>> serviceMethods = new ArrayList<ServiceMethod<?, ?>>();
        serviceMethods.add(new HarddiskTestMethod());
        return serviceMethods;
    }

    @Override
    public URL getJavaScriptControllerFilePath() {
        // Resolved relative to this class's package; getResource yields null if the file is
        // absent.
        return getClass().getResource("harddisk.js");
    }

    @Override
    public URL getHtmlFilePath() {
        return getClass().getResource("benchmark-harddisk.html");
    }

    @Override
    public int getOrderNumber() {
        // Compared against other tasks' numbers, such as 20 for memory and 160 for IO speed.
        return 30;
    }
}
