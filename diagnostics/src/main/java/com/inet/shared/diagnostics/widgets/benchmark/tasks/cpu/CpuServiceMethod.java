package com.inet.shared.diagnostics.widgets.benchmark.tasks.cpu;

import com.inet.lib.list.IntList;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.DiagnosticsPlugin;
import com.inet.shared.diagnostics.shared.DiagnosticsUtils;
import com.inet.shared.diagnostics.widgets.benchmark.model.ArrayMeasurement;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The CPU service method that measures the server CPU usage and sends back the system CPU load as an array of integers in
 * percent.
 */
public class CpuServiceMethod extends ServiceMethod<Void, ArrayMeasurement> {

    /**
     * Creates a samples array for returning the system CPU load.
     *
     * @param request  The Http request.
     * @param response The Http response.
     * @param param unused
     * @return {@link ArrayMeasurement}
     */
    public ArrayMeasurement measureCpuLoad(HttpServletRequest request, HttpServletResponse response, Void param) throws IOException {
        OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();

        // Resolve the system CPU load getter of the interface with reflection
        Method getSystemCpuLoad = null;
        try {
            // Looked up on the com.sun.management subinterface, since the java.lang.management
            // interface has no such getter. If that class is absent, the lookup throws and the
            // method ends with not_supported_os.
            getSystemCpuLoad = com.sun.management.OperatingSystemMXBean.class.getMethod("getSystemCpuLoad");
            getSystemCpuLoad.setAccessible(true);
        } catch (Throwable e) {
            DiagnosticsUtils.LOGGER.warn(e);
        }

        if (getSystemCpuLoad != null) {
            IntList loadList = new IntList();
            // measure for a maximum of 10 seconds or until 60 values are measured (one measurement every 166 ms)
            long stop = System.currentTimeMillis() + 10000;
            try {
                for (int counter = 0; counter < 60; counter++) {
                    // If the platform bean does not implement the subinterface, invoke throws
                    // IllegalArgumentException. That exception is caught below and leads to the
                    // not-supported result.
                    Double load = (Double) getSystemCpuLoad.invoke(operatingSystemMXBean);
                    // A negative load means the value is not available, so such samples are
                    // dropped.
                    if (load >= 0) {
                        // The 0.0 to 1.0 fraction is truncated to whole percent. For example,
                        // 0.457 becomes 45.
                        loadList.addElement((int) (load.doubleValue() * 100d));
                    }
                    // Checked after each sample. Sixty samples with 59 pauses of 166 ms take about
                    // 9.8 s, so the 10 s limit only cuts in when calls are slow.
                    if (System.currentTimeMillis() - stop >= 0) {
                        break;
                    }
                    try {
                        Thread.sleep(166);
                    } catch (InterruptedException e) {
                        DiagnosticsUtils.LOGGER.error(e);
                        // Interruption ends the measurement with the -1 marker, the error text and
                        // the exception message.
                        return new ArrayMeasurement(new int[] {-1}, DiagnosticsPlugin.MSG.getMsg("benchmark.error_during_execution") + e.getMessage());
                    }
                }
                // Every sample was negative, so unavailability is reported instead of an empty
                // array.
                if (loadList.isEmpty()) {
                    return new ArrayMeasurement(new int[] {-1}, DiagnosticsPlugin.MSG.getMsg("benchmark.cpu_load_not_available"));
                }
                // success
                return new ArrayMeasurement(loadList.toArray(), "");
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                DiagnosticsUtils.LOGGER.warn(e);
            }
        }
        // Reached when the getter could not be resolved or invoked.
        return new ArrayMeasurement(new int[] {-1}, DiagnosticsPlugin.MSG.getMsg("benchmark.not_supported_os"));
    }

    @Override
    public String getMethodName() {
        return "cpu";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    @Override
    public ArrayMeasurement invoke(HttpServletRequest request, HttpServletResponse response, Void param) throws IOException {
        return measureCpuLoad(request, response, param);
    }
}
