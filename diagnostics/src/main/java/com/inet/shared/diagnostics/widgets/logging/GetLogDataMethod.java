/*
 * Returns a filtered portion of a log file to the client. The current log is used unless the
 * request names another file, which LogFileUtil resolves. The line limit, text filter, sources,
 * levels, threads, date and offset from the parameter are all passed to LogFileUtil.readLogfile.
 * Read errors do not propagate; they come back as a LogfileData holding a single message line.
 */
package com.inet.shared.diagnostics.widgets.logging;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.server.DiagnosticsServlet;
import com.inet.shared.diagnostics.widgets.logging.model.LoadLogDataParam;
import com.inet.shared.diagnostics.widgets.logging.model.LogfileData;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Loads parts of a logfile.
 */
public class GetLogDataMethod extends ServiceMethod<LoadLogDataParam, LogfileData>
{

    /**
     * Reads parts of the logfile depending on the parameter.
     * 
     * @param request servlet parameter
     * @param response servlet parameter
     * @param logDataParam the parameters of the request
     * @return the read log data
     */
    public LogfileData getLogData( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response,
                                   LoadLogDataParam logDataParam )
    {

        File currentFile = LogFileUtil.getLogFile();

        // A null or empty file name keeps the current log. logDataParam itself must not be null.
        if( logDataParam.getCurrentLogFile() != null && !logDataParam.getCurrentLogFile().isEmpty() )
        {
            currentFile = LogFileUtil.resolveLogFile( logDataParam.getCurrentLogFile() );
        }

        LogfileData result = new LogfileData();
        try
        {
            // With no file to read, an empty LogfileData is returned instead of an error.
            if( currentFile == null )
            {
                return result;
            }
            // A null filter becomes the empty string, so readLogfile always receives a non-null
            // filter text.
            return LogFileUtil.readLogfile( currentFile, logDataParam.getMaxLineNum(),
                                            logDataParam.getFilter() == null ? "" : logDataParam.getFilter(),
                                            logDataParam.getSources(),
                                            logDataParam.getLevels(),
                                            logDataParam.getThreads(), logDataParam.getDate(), logDataParam.getOffset() );
        }
        catch( IOException exc )
        {
            // The exception is logged and the client gets a readable line instead of a failed
            // request.
            DiagnosticsServlet.LOG.error( exc );
            result.getData().add( "Error while loading data" );
            return result;
        }
    }

    @Override
    public String getMethodName()
    {
        return "getLogData";
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }

    @Override
    public LogfileData invoke( @Nonnull HttpServletRequest request,
                                               @Nonnull HttpServletResponse response,
                                               LoadLogDataParam methodParam )
            throws IOException
    {
        // Delegates unchanged; because getLogData catches read errors, the declared IOException
        // does not arise from them.
        return getLogData( request, response, methodParam );
    }

}
