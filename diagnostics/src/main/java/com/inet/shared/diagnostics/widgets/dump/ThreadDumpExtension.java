/*
 * Supplies the thread dump entry for the dump widget, with its title, description and button label
 * read from the plugin's message resources. No preparation is needed, so all the work happens in
 * includeDump, which sets download headers and streams a dump of the current threads.
 */
package com.inet.shared.diagnostics.widgets.dump;

import com.inet.shared.diagnostics.DiagnosticsPlugin;
import com.inet.shared.diagnostics.shared.DumpWidgetExtension;
import com.inet.thread.ThreadUtils;

import java.io.IOException;

import jakarta.servlet.http.HttpServletResponse;

/**
 * Writes a ThreadDump into the response.
 */
public class ThreadDumpExtension implements DumpWidgetExtension {

    public ThreadDumpExtension() {
        super();
    }

    @Override
    public String getKey() {
        // Requests select this extension when their key equals this value, ignoring case.
        return "threaddump";
    }

    @Override
    public String getTitle() {
        return DiagnosticsPlugin.MSG.getMsg( "threaddump.title" );
    }

    @Override
    public String getDescription() {
        return DiagnosticsPlugin.MSG.getMsg( "threaddump.desc" );
    }

    @Override
    public String getButtonLabel() {
        return DiagnosticsPlugin.MSG.getMsg( "threaddump.button" );
    }

    @Override
    public void generateDump() throws IOException {
        // nothing to prepare, the thread dump is written when it is downloaded
    }

    @Override
    public void includeDump( HttpServletResponse res ) throws IOException {
        // Encoding, content type, disposition and status are set before the output stream is
        // written, because once the response is committed they can no longer change. The
        // attachment disposition makes browsers save the text as threaddump.txt.
        res.setCharacterEncoding( "UTF-8" );
        res.setContentType( "text/plain; filename=\"threaddump.txt\"" );
        res.setHeader( "Content-Disposition", "attachment;filename=\"threaddump.txt\"" );
        res.setStatus( HttpServletResponse.SC_OK );
        ThreadUtils.threadDump( res.getOutputStream() );
    }

}
