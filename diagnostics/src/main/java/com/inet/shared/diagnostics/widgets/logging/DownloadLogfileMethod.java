/*
 * Streams a log file to the client as a plain-text attachment. The file is either the current log
 * or, when the request carries an "archiveFile" parameter, the first entry of that zip archive.
 * The method always returns null, so the outcome reaches the client only through the status code
 * and the written body. Errors are written to the diagnostics log instead of being thrown.
 */
package com.inet.shared.diagnostics.widgets.logging;

import com.inet.lib.io.FastBufferedInputStream;
import com.inet.lib.util.IOFunctions;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.server.DiagnosticsServlet;
import com.inet.shared.servlet.ServletUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

/**
 * Loads the complete logfile
 */
public class DownloadLogfileMethod extends ServiceMethod<Void, Void>
{

    /**
     * Reads a complete logfile. If the file is included in an archive, the returned stream is uncompressed
     * 
     * @param request servlet parameter
     * @param response servlet parameter
     * @param methodParam unused
     * @return always null
     */
    public Void downloadLogfile( HttpServletRequest request, HttpServletResponse response, Void methodParam )
    {
        // Nothing is sent unless the current log file exists. This check applies even when an
        // archive is requested, because the current file's name supplies the download extension.
        // When it fails, no status is set.
        File currentLogFile = LogFileUtil.getLogFile();
        if( currentLogFile != null && currentLogFile.exists() )
        {
            InputStream in = null;
            String filename = null;
            ZipFile archiveLogFile = null;

            try
            {
                String archive = request.getParameter( "archiveFile" );
                if( archive != null )
                {
                    // The archive name is resolved through LogFileUtil, and only its first entry
                    // is read.
                    archiveLogFile = new ZipFile( LogFileUtil.resolveLogFile( archive ) );
                    in = archiveLogFile.getInputStream( archiveLogFile.entries().nextElement() );
                    // The extension is taken from the current log name, falling back to ".txt"
                    // when that name has no dot.
                    int i = currentLogFile.getName().lastIndexOf( '.' );
                    String suffix = i == -1 ? ".txt" : currentLogFile.getName().substring( i );
                    // The archive name is expected to end in a four-character suffix such as
                    // ".zip", which is cut off and replaced. For example, archive "server-1.zip"
                    // with current file "server.log" gives "server-1.log".
                    filename = archive.substring( 0, archive.length() - 4 ) + suffix;
                }
                else
                {
                    in = new FileInputStream( currentLogFile );
                    filename = currentLogFile.getName();
                }

                // Reads go through a 32 KiB buffer.
                try ( InputStream input = new FastBufferedInputStream( in, 32 * 1024 ) )
                {
                    // Content type and disposition are set before any data is copied, because
                    // headers must precede the body.
                    response.setContentType( "text/plain" );
                    ServletUtils.setContentDisposition( response, filename, false );
                    response.setHeader( "Content-Transfer-Encoding", "binary" );
                    IOFunctions.copyData( input, response.getOutputStream() );
                    response.setStatus( HttpServletResponse.SC_OK );
                }
                catch( IOException e )
                {
                    // Failures while streaming give 500.
                    response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
                    DiagnosticsServlet.LOG.error( "Unable to download logfile" );
                    DiagnosticsServlet.LOG.error( e );
                }
            }
            catch( IOException exc )
            {
                // Failures while opening the archive or file give 400.
                response.setStatus( HttpServletResponse.SC_BAD_REQUEST );
                DiagnosticsServlet.LOG.error( exc );
            }
            finally
            {
                // The zip file is closed in every case. Errors on close are ignored so they cannot
                // mask the earlier status.
                if( archiveLogFile != null )
                {
                    try
                    {
                        archiveLogFile.close();
                    }
                    catch( IOException e )
                    {
                    }
                }
            }
        }

        return null;
    }

    @Override
    public String getMethodName()
    {
        return "logfile";
    }

    @Override
    public short getMethodType()
    {
        return 2;
    }

    @Override
    public Void invoke( HttpServletRequest request, HttpServletResponse response, Void methodParam )
            throws IOException
    {
        // Delegates unchanged; the whole response is produced by downloadLogfile.
        return downloadLogfile( request, response, methodParam );
    }

}
