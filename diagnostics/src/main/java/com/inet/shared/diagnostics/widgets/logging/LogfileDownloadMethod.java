/*
 * Streams a log file to the HTTP client as a plain-text attachment: the current log file from
 * LogFileUtil.getLogFile(), or, when the "archiveFile" request parameter is given, the first entry
 * of a zip archive in that file's directory. resolveInDirectory rejects archive names whose
 * canonical path leaves that directory, and that error, like any failure to open the source, ends
 * in a 400 status. Failures while copying the data give a 500 status. An opened zip file is closed
 * in the finally block, after its entry stream has been consumed.
 */
package com.inet.shared.diagnostics.widgets.logging;

import com.inet.lib.io.FastBufferedInputStream;
import com.inet.lib.util.EncodingFunctions;
import com.inet.lib.util.IOFunctions;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.server.DiagnosticsServlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Endpoint for downloading a logfile
 *
 */
public class LogfileDownloadMethod extends ServiceMethod<Void, Void>
{
    /**
     * {@inheritDoc}
     */
    @Override
    public Void invoke( HttpServletRequest req, HttpServletResponse resp, Void param )
    {
        // The null default turns a missing log file into null rather than the text "null", so the
        // method returns without writing a body or setting a status.
        String logFilePath = Objects.toString( LogFileUtil.getLogFile(), null );
        if( logFilePath == null || logFilePath.isEmpty() )
        {
            return null;
        }

        ZipFile zf = null;
        try
        {
            InputStream input;
            String fileName;
            String archiveFile = req.getParameter( "archiveFile" );
            if( archiveFile != null )
            {
                // The archive is looked up next to the current log file, so a name like
                // "app.log.3.zip" resolves in the log directory.
                zf = new ZipFile( resolveInDirectory( new File( logFilePath ).getParentFile(), archiveFile ) );
                // Only the first entry of the archive is served.
                ZipEntry entry = zf.entries().nextElement();
                input = zf.getInputStream( entry );

                // The download name takes the extension of the current log file: with
                // "/logs/app.log" and archive "app.log.3.zip", the last four characters are cut
                // and the result is "app.log.3.log"; with no dot at all, ".txt" is used.
                int indexOfLastDot = logFilePath.lastIndexOf( '.' );
                String fileExtension = indexOfLastDot == -1 ? ".txt" : logFilePath.substring( indexOfLastDot );
                fileName = archiveFile.substring( 0, archiveFile.length() - 4 ) + fileExtension;
            }
            else
            {
                File source = new File( logFilePath );
                input = new FileInputStream( source );
                fileName = source.getName();
            }
            try( InputStream inputBuffered = new FastBufferedInputStream( input, 32768 ); )
            {

                resp.setContentType( "text/plain" );
                String contentDisposition = "attachment;filename=\"" + fileName + "\"";
                // The filename* parameter is only added when URL encoding changes the name, e.g.
                // for spaces or non-ASCII characters.
                String encodedFileName = EncodingFunctions.encodeUrlParameter( fileName );
                if( !fileName.equals( encodedFileName ) )
                {
                    contentDisposition += ";filename*=UTF-8''" + encodedFileName;
                }
                resp.setHeader( "Content-Disposition", contentDisposition );
                resp.setHeader( "Content-Transfer-Encoding", "binary" );

                IOFunctions.copyData( inputBuffered, resp.getOutputStream() );

                // The status is set only after all data has been copied.
                resp.setStatus( HttpServletResponse.SC_OK );
            }
            catch( IOException ex )
            {
                resp.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
                DiagnosticsServlet.LOG.error( "Unable to download logfile" );
                DiagnosticsServlet.LOG.error( ex );
            }
        }
        catch( IOException ex )
        {
            // Reached when the archive name escapes the log directory, or when the zip or log file
            // cannot be opened.
            resp.setStatus( HttpServletResponse.SC_BAD_REQUEST );
            DiagnosticsServlet.LOG.error( ex );
        }
        finally
        {
            if( zf != null )
            {
                try
                {
                    zf.close();
                }
                catch( IOException ignore )
                {
                }
            }
        }
        return null;
    }

    /**
     * Resolves the given name inside the given directory.
     *
     * @param dir the directory, null for the working directory
     * @param name the relative file name
     * @return the file inside the directory
     * @throws IOException if the name points outside the directory
     */
    private static File resolveInDirectory( File dir, String name ) throws IOException
    {
        // Both paths are made canonical before the prefix check, so ".." segments and symbolic
        // links cannot place the file outside the base directory unnoticed.
        File base = ( dir == null ? new File( "" ) : dir ).getCanonicalFile();
        File file = new File( base, name ).getCanonicalFile();
        if( !file.toPath().startsWith( base.toPath() ) )
        {
            throw new FileNotFoundException( name );
        }
        // The returned File is built from the original, non-canonical directory and name.
        return new File( dir, name );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMethodName()
    {
        return "logfile";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getMethodType()
    {
        return 2;
    }
}
