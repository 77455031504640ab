/*
 * Triggers preparation of a dump. The request bean is the key string itself, the matching
 * DumpWidgetExtension is found case-insensitively among the registered extensions, and its
 * generateDump runs. The dump is not written here; writing happens in the extension's includeDump.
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
 * Generates the dump of the extension with the given key.
 */
public class DumpGenerateMethod extends ServiceMethod<String, Void> {

    @Override
    public String getMethodName() {
        return "generateDump";
    }

    public Void generateRequestedDump( HttpServletRequest req, HttpServletResponse res, String key ) throws IOException {
        Collection<DumpWidgetExtension> extensions = ServerPluginManager.getInstance().get( DumpWidgetExtension.class );
        // Unknown or null keys match nothing, so the call quietly does nothing. An IOException
        // thrown by generateDump reaches the caller.
        Optional<DumpWidgetExtension> first = extensions.stream().filter( e -> e.getKey().equalsIgnoreCase( key ) ).findFirst();
        if( first.isPresent() ) {
            first.get().generateDump();
        }

        return null;
    }


    @Override
    public short getMethodType() {
        return 1;
    }

    @Override
    public Void invoke( HttpServletRequest req, HttpServletResponse res, String bean ) throws IOException {
        return generateRequestedDump( req,res, bean );
    }

}
