package com.inet.shared.diagnostics.widgets.logging;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.remote.gui.shared.model.StringWrapped;
import com.inet.shared.diagnostics.widgets.logging.model.FilterOptions;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Loads the options of a logfile.
 */
public class LoadFilterOptionsMethod extends ServiceMethod<StringWrapped, FilterOptions>
{

    /**
     * Reads the options of a logfile (threads, log source, levels).
     * 
     * @param request servlet parameter
     * @param response servlet parameter
     * @param filteredLogFile the file to load
     * @return the options
     * @exception IOException if reading the logfile fails
     */
    public FilterOptions loadFilterOptions( @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response,
                                            StringWrapped filteredLogFile )
            throws IOException
    {

        // The current log file is the default; a null or empty name in the parameter keeps it.
        File currentFile = LogFileUtil.getLogFile();

        // A null filteredLogFile throws NullPointerException here.
        if( filteredLogFile.getData() != null && !filteredLogFile.getData().isEmpty() )
        {
            currentFile = LogFileUtil.resolveLogFile( filteredLogFile.getData() );
        }

        // An IOException goes to the caller, unlike getLogData, which turns it into a data line.
        return LogFileUtil.readFilterOptions( currentFile );
    }

    @Override
    public String getMethodName()
    {
        return "loadFilterOptions";
    }

    @Override
    public short getMethodType()
    {
        return 1;
    }

    @Override
    public FilterOptions invoke( @Nonnull HttpServletRequest request,
                                                                 @Nonnull HttpServletResponse response,
                                                                 StringWrapped methodParam )
            throws IOException
    {
        return loadFilterOptions( request, response, methodParam );
    }
}
