/*
 * Registers the memory benchmark. The sampler given at construction is passed to the one service
 * method it creates, so that method can return the recorded memory history. The task also names
 * the client script and page, found next to this class, and its sort position.
 */
package com.inet.shared.diagnostics.widgets.benchmark.tasks.memory;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.BenchmarkTask;
import com.inet.shared.diagnostics.widgets.information.MemoryStatsSampler;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Memory benchmark plot.
 */
public class MemoryBenchmarkTask implements BenchmarkTask {

    /**
     * Shared by every MemoryTestMethod this task creates; each call to getServiceMethods binds a
     * new method to this same sampler.
     */
    private MemoryStatsSampler infoProvider;

    /**
     * @param infoProvider provider for data to plot
     */
    public MemoryBenchmarkTask( MemoryStatsSampler infoProvider )
    {
        super();
        this.infoProvider = infoProvider;
    }

    @Override
    public String getKey() {
        return "memoryBenchmarkTask";
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ServiceMethod<?, ?>> getServiceMethods() {
        List<ServiceMethod<?, ?>> serviceMethods = new ArrayList<ServiceMethod<?, ?>>();
        // The method reads its entries from the sampler instead of measuring on its own.
        serviceMethods.add(new MemoryTestMethod(infoProvider));
        return serviceMethods;
    }

    @Override
    public URL getJavaScriptControllerFilePath() {
        return getClass().getResource("memory.js");
    }

    @Override
    public URL getHtmlFilePath() {
        return getClass().getResource("benchmark-memory.html");
    }

    @Override
    public int getOrderNumber() {
        // The lowest order number among the tasks shown here.
        return 20;
    }
}
