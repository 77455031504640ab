package com.inet.shared.diagnostics.widgets.dump;

import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.DumpWidgetExtension;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Optional;

/**
 * Method that send the result of a plugin's "{@code includeDump}" to the call.
 *
 */
public class GetDumpMethod extends ServiceMethod<Void, Void>
{
    /**
     * Sending the result of a plugin's "{@code includeDump}" to the call.
     *
     * @param req   request
     * @param resp  response
     * @param param unused
     * @return always {@code null}
     * @throws IOException when sending the result failed
     */
    public Void writeDump( HttpServletRequest req, HttpServletResponse resp, Void param ) throws IOException
    {
        // The key comes from the query parameter, not from the typed parameter.
        String key = req.getParameter( "key" );
        // Keys match ignoring case. A missing key parameter gives null, equalsIgnoreCase(null) is
        // false, and nothing matches.
        Optional<DumpWidgetExtension> dumpWidget = ServerPluginManager.getInstance().get( DumpWidgetExtension.class ).stream().filter( dw -> dw.getKey().equalsIgnoreCase( key ) ).findFirst();
        // For an unknown key this method writes nothing to resp.
        if( dumpWidget.isPresent() )
        {
            dumpWidget.get().includeDump( resp );
        }
        return null;
    }

    @Override
    public String getMethodName()
    {
        return "getDump";
    }

    @Override
    public short getMethodType()
    {
        return 2;
    }

    @Override
    public Void invoke( HttpServletRequest req, HttpServletResponse resp, Void param ) throws IOException
    {
        return writeDump( req, resp, param );
    }
}
