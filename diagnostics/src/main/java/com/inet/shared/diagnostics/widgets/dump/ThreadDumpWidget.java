/*
 * Streams a thread dump produced by ThreadUtils as a downloadable text file directly into the
 * servlet response. As with the session dump, generateDump does nothing and includeDump does all
 * the work.
 */
package com.inet.shared.diagnostics.widgets.dump;

import com.inet.shared.diagnostics.DiagnosticsPlugin;
import com.inet.shared.diagnostics.shared.DumpWidgetExtension;
import com.inet.shared.servlet.ServletUtils;
import com.inet.thread.ThreadUtils;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Widget that generates a dump of the Threads
 */
public class ThreadDumpWidget implements DumpWidgetExtension
{
    @Override
    public String getKey()
    {
        // Identifier of this dump; the texts below use message keys with the same prefix.
        return "threaddump";
    }

    @Override
    public String getTitle()
    {
        return DiagnosticsPlugin.MSG.getMsg( "threaddump.title" );
    }

    @Override
    public String getDescription()
    {
        return DiagnosticsPlugin.MSG.getMsg( "threaddump.desc" );
    }

    @Override
    public String getButtonLabel()
    {
        return DiagnosticsPlugin.MSG.getMsg( "threaddump.button" );
    }

    @Override
    public void generateDump() throws IOException
    {
        // do nothing - download the dump directly from the browser
    }

    @Override
    public void includeDump( HttpServletResponse resp ) throws IOException
    {
        resp.setCharacterEncoding("UTF-8");
        // This content type carries a filename parameter but no charset; the encoding comes from
        // the setCharacterEncoding call above.
        resp.setContentType( "text/plain; filename=\"threaddump.txt\"" );
        ServletUtils.setContentDisposition( resp, "threaddump.txt", false );
        resp.setStatus( HttpServletResponse.SC_OK );
        // Writes straight into the response stream, which is why the headers and status have to be
        // set first.
        ThreadUtils.threadDump( resp.getOutputStream() );
    }


}
