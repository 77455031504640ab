/*
 * Supplies the logging diagnostics widget by delegating file work to LogFileUtil. Full details
 * carry the configured logfile's absolute path and its archived zip siblings, while short details
 * come from a backward scan of the live logfile that counts errors and collects their dates. It
 * also registers the download, log data and filter option service methods, plus the script and
 * template resources the widget page loads.
 */
package com.inet.shared.diagnostics.widgets.logging;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.server.DiagnosticsServlet;
import com.inet.shared.diagnostics.shared.DiagnosticsWidgetProvider;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidget;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;
import com.inet.shared.diagnostics.widgets.logging.model.LoggingDetails;
import com.inet.shared.diagnostics.widgets.logging.model.LoggingShortDetails;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The provider for the logging diagnostics widget
 */
public class LoggingWidgetProvider implements DiagnosticsWidgetProvider
{

    @Override
    public DiagnosticWidget getWidgetBean()
    {
        return new DiagnosticWidget( "logging", "stat_logging" );
    }

    @Override
    public DiagnosticWidgetDetails getWidgetDetails()
    {
        LoggingDetails loggingDetails = new LoggingDetails();
        // Null when no logfile location is configured; the details are then returned without a
        // location or archive list.
        File logFile = LogFileUtil.getLogFile();
        if( logFile != null )
        {
            loggingDetails.setLogfileLocation( logFile.getAbsolutePath() );
            ArrayList<LoggingDetails.LogFileInfo> zipFiles = LogFileUtil.listArchivedFiles( logFile );
            loggingDetails.setArchivedFiles( zipFiles );
        }
        return loggingDetails;
    }

    @Override
    public DiagnosticWidgetDetails getWidgetShortDetails()
    {
        File logFile = LogFileUtil.getLogFile();
        // With no configured or no existing logfile, a fresh LoggingShortDetails is returned
        // without setting hasLogfile, so the widget can tell this case apart from a read failure.
        if( logFile == null || !logFile.exists() )
        {
            return new LoggingShortDetails();
        }
        try
        {
            LoggingShortDetails shortDetails = LogFileUtil.readShortDetails( logFile );
            shortDetails.setHasLogfile( true );
            return shortDetails;
        }
        catch( IOException e )
        {
            // The file exists but could not be read, so hasLogfile is still set while the error
            // count and dates keep their defaults; the exception is logged.
            LoggingShortDetails shortDetails = new LoggingShortDetails();
            shortDetails.setHasLogfile( true );
            DiagnosticsServlet.LOG.error( e );
            return shortDetails;
        }
    }

    @Override
    public List<ServiceMethod> getServiceMethods()
    {
        ArrayList<ServiceMethod> list = new ArrayList<>();

        list.add( new DownloadLogfileMethod() );
        list.add( new GetLogDataMethod() );
        list.add( new LoadFilterOptionsMethod() );

        return list;
    }

    @Override
    public URL[] getWidgetJSPath()
    {
        return new URL[]{ getClass().getResource( "resources/logging.js" ),
                          getClass().getResource( "resources/errorHistoryChart.js" ) };
    }

    @Override
    public URL[] getWidgetCSSPath()
    {
        // No stylesheet is supplied for this widget.
        return null;
    }

    @Override
    public URL getTemplateUrl()
    {
        return getClass().getResource( "resources/logging.html" );
    }

    @Override
    public URL getShortTemplateUrl()
    {
        return getClass().getResource( "resources/short.html" );
    }

    @Override
    public int getSortPriority()
    {
        return 40;
    }

}
