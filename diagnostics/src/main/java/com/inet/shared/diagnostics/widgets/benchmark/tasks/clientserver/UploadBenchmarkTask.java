package com.inet.shared.diagnostics.widgets.benchmark.tasks.clientserver;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.BenchmarkTask;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Task which uploads a certain amount of abstract data (does literally nothing) from the user's browser
 * to the server and measures how long the upload takes.
 */
public class UploadBenchmarkTask implements BenchmarkTask {

    @Override
    public String getKey() {
        // This key must match the one the browser uses to run this task.
        return "uploadBenchmarkTask";
    }

    @Override
    public List<ServiceMethod<?, ?>> getServiceMethods() {
        List<ServiceMethod<?, ?>> serviceMethods = new ArrayList<>();
        serviceMethods.add(new UploadServiceMethod());
        return serviceMethods;
    }

    @Override
    public URL getJavaScriptControllerFilePath() {
        // No controller script of its own, unlike the download task, which returns
        // client-server.js.
        return null;
    }

    @Override
    public URL getHtmlFilePath() {
        return getClass().getResource("benchmark-upload.html");
    }

    @Override
    public int getOrderNumber() {
        // Ordering value 40, one below the download task's 41.
        return 40;
    }
}
