package com.inet.shared.diagnostics.widgets.benchmark.tasks.cpuspeed;

import com.inet.lib.util.PasswordHashing;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.widgets.benchmark.model.SingleMeasurement;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The CPU speed service method
 */
public class CpuSpeedServiceMethod extends ServiceMethod<Void, SingleMeasurement> {

    /**
     * Tests the speed of the cpu on multiple threads for 1 second.
     * @param request       The Http request.
     * @param response      The Http response.
     * @param param         unused
     * @return {@link SingleMeasurement}
     * @throws IOException if there is an exception during the execution
     */
    public SingleMeasurement measureCpuSpeed(HttpServletRequest request, HttpServletResponse response, Void param) throws IOException {
        final long time = 1000L;
        final long end = System.currentTimeMillis() + time;
        final AtomicInteger hashed = new AtomicInteger();

        // A fixed thread count, independent of the number of available processors.
        int usedCpuCount = 4;
        final Thread[] threads = new Thread[usedCpuCount];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new Thread( () -> {
                // Each thread hashes at least once even if it starts after the deadline, because
                // the check follows the work.
                do {
                    PasswordHashing.hash("sample".toCharArray());
                    hashed.incrementAndGet();
                } while (System.currentTimeMillis() < end);
            }, "diagnostics-cpuspeed-" + i);
            // Daemon threads, so threads still hashing after a join timeout cannot keep the JVM
            // alive.
            threads[i].setDaemon(true);
            threads[i].start();
        }

        for (int i = 0; i < threads.length; i++) {
            try {
                // Each join waits up to 1 s, so total waiting is at most about 4 s. Threads still
                // running keep incrementing after the count is read.
                threads[i].join(time);
            } catch (InterruptedException e) {
                // On interruption the remaining joins are skipped and the count reached so far is
                // returned.
                break;
            }
        }
        // Total hashes completed by all threads in about one second. A higher value means a faster
        // CPU.
        return new SingleMeasurement(hashed.get());
    }

    @Override
    public String getMethodName() {
        return "cpuspeed";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    @Override
    public SingleMeasurement invoke(HttpServletRequest request, HttpServletResponse response, Void param) throws IOException {
        return measureCpuSpeed(request, response, param);
    }
}
