package com.inet.shared.diagnostics.widgets.benchmark.tasks.clientserver;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.BenchmarkTask;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Task which downloads a certain amount of data from the server to the user's browser
 * and measures the download speed.
 */
public class DownloadBenchmarkTask implements BenchmarkTask {

    @Override
    public String getKey() {
        // This key must match the one the browser uses to run this task.
        return "downloadBenchmarkTask";
    }

    @Override
    public List<ServiceMethod<?, ?>> getServiceMethods() {
        List<ServiceMethod<?, ?>> serviceMethods = new ArrayList<>();
        serviceMethods.add(new DownloadServiceMethod());
        return serviceMethods;
    }

    @Override
    public URL getJavaScriptControllerFilePath() {
        // Resolved relative to this class's package. Returns null if client-server.js is not on
        // the classpath.
        return getClass().getResource("client-server.js");
    }

    @Override
    public URL getHtmlFilePath() {
        return getClass().getResource("benchmark-download.html");
    }

    @Override
    public int getOrderNumber() {
        // Ordering value among the tasks. The upload task uses 40.
        return 41;
    }
}
