package com.inet.shared.diagnostics.widgets.benchmark.tasks.harddisk;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.DiagnosticsPlugin;
import com.inet.shared.diagnostics.shared.DiagnosticsUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;

/**
 * Method to measure free space on the drive of the working directory.
 *
 */
public class HarddiskTestMethod extends ServiceMethod<Void, HarddiskTestMeasurement> {

    /**
     * Get the remaining hard disk space.
     *
     * @param req    request
     * @param resp   response
     * @param unused unused
     * @return HarddiskTestMeasurement result of measurement
     * @throws IOException if an I/O error occurs
     */
    public HarddiskTestMeasurement measureFreeSpace( HttpServletRequest req, HttpServletResponse resp, Void unused ) throws IOException
    {
        // Any Throwable, including one raised while reading the system property, becomes a result
        // of -1 instead of propagating.
        try {
            File workingDir = new File( System.getProperty( "user.dir" ) );
            // getFreeSpace returns 0 if the path does not name a partition, so 0 is a valid result
            // and not a failure marker.
            return new HarddiskTestMeasurement( workingDir.getFreeSpace(), "" );
        } catch( Throwable t ) {
            DiagnosticsUtils.LOGGER.error( t );
            // -1 marks the failure for the client; the exception text is appended to the localized
            // message.
            return new HarddiskTestMeasurement( -1, DiagnosticsPlugin.MSG.getMsg( "benchmark.could_not_measure_free_disk_space" ) + t.getMessage() );
        }
    }

    @Override
    public String getMethodName() {
        return "harddisk";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    @Override
    public HarddiskTestMeasurement invoke( HttpServletRequest req, HttpServletResponse resp, Void param ) throws IOException {
        return measureFreeSpace( req, resp, param );
    }
}
