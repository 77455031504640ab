/*
 * Serves a dump download. The "key" request parameter picks, ignoring case, a DumpWidgetExtension
 * registered with the plugin manager, and that extension writes its dump straight into the
 * response. When no extension matches, nothing is written and null is returned just as on success.
 */
package com.inet.shared.diagnostics.widgets.dump;

import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.DumpWidgetExtension;

import java.io.IOException;
import java.util.Collection;
import java.util.Optional;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Writes the dump of the extension given by the request parameter "key" into the response.
 */
public class DumpDownloadMethod extends ServiceMethod<Void, Void> {

    @Override
    public String getMethodName() {
        return "getDump";
    }

    @Override
    public short getMethodType() {
        return 2;
    }



    public Void includeRequestedDump( HttpServletRequest req, HttpServletResponse res, Void bean ) throws IOException {
        String key = req.getParameter( "key" );
        Collection<DumpWidgetExtension> extensions = ServerPluginManager.getInstance().get( DumpWidgetExtension.class );
        // Only the first match is taken; for example key=THREADDUMP selects the extension keyed
        // "threaddump". A missing parameter gives null, which equalsIgnoreCase never matches, so
        // the response is left untouched.
        Optional<DumpWidgetExtension> first = extensions.stream().filter( e -> e.getKey().equalsIgnoreCase( key ) ).findFirst();
        if( first.isPresent() ) {
            first.get().includeDump( res );
        }

        return null;
    }

    @Override
    public Void invoke( HttpServletRequest req, HttpServletResponse res, Void bean ) throws IOException {
        // Same lookup and write as includeRequestedDump.
        return includeRequestedDump( req,res, bean );
    }
}
