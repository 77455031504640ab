/*
 * Checks that GetDumpMethod writes nothing to the response when the requested key matches no dump
 * extension. A ThreadDumpWidget is first registered as a DumpWidgetExtension. The request is a
 * dynamic proxy whose getParameter returns the key under test, and every other request method
 * returns null. The response is a proxy that records the name of each method called on it. An
 * empty record after both keys means no status, header or body was set.
 */
package com.inet.shared.diagnostics.widgets.dump;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.inet.plugin.ServerPluginManager;
import com.inet.shared.diagnostics.shared.DumpWidgetExtension;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * getDump with a key that no dump extension has writes nothing.
 */
public class GetDumpMethodTest {

    @Test
    void unknownKeyWritesNothing() throws Exception {
        ServerPluginManager.getInstance().register( DumpWidgetExtension.class, new ThreadDumpWidget() );
        List<String> calls = new ArrayList<>();
        // Every call on the response is logged by name and otherwise ignored, so any write would
        // show up in the list.
        HttpServletResponse resp = (HttpServletResponse)Proxy.newProxyInstance( getClass().getClassLoader(), new Class<?>[]{ HttpServletResponse.class }, ( p, m, a ) -> {
            calls.add( m.getName() );
            return null;
        } );
        // Null stands for a request that has no key parameter at all.
        for( String key : new String[]{ "nosuchdump", null } ) {
            HttpServletRequest req = (HttpServletRequest)Proxy.newProxyInstance( getClass().getClassLoader(), new Class<?>[]{ HttpServletRequest.class }, ( p, m, a ) -> "getParameter".equals( m.getName() ) ? key : null );
            new GetDumpMethod().invoke( req, resp, null );
        }
        assertEquals( List.of(), calls );
    }
}
