/*
 * Registers the memory and CPU benchmark tasks and calls the template service method with proxy
 * request and response objects. It compares the bytes written with the CPU task's HTML file, and
 * expects an empty body for an unknown key and for no key.
 */
package com.inet.shared.diagnostics.widgets.benchmark;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.inet.plugin.ServerPluginManager;
import com.inet.shared.diagnostics.shared.BenchmarkTask;
import com.inet.shared.diagnostics.widgets.benchmark.tasks.cpu.CpuBenchmarkTask;
import com.inet.shared.diagnostics.widgets.benchmark.tasks.memory.MemoryBenchmarkTask;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.WriteListener;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * The task template is found by its key in any letter case; an unknown or missing key serves nothing.
 */
public class BenchmarkTemplateServiceMethodTest {

    @Test
    public void templateByKey() throws Exception {
        ServerPluginManager.getInstance().register( BenchmarkTask.class, new MemoryBenchmarkTask( null ) );
        ServerPluginManager.getInstance().register( BenchmarkTask.class, new CpuBenchmarkTask() );
        // The expected text is read from the same URL the task exposes.
        String cpu = new String( new CpuBenchmarkTask().getHtmlFilePath().openStream().readAllBytes(), StandardCharsets.UTF_8 );
        // The key differs in letter case from the class name CpuBenchmarkTask.
        assertEquals( cpu, serve( "CPUBenchmarkTask" ) );
        assertEquals( "", serve( "unknownTask" ) );
        assertEquals( "", serve( null ) );
    }

    /** @return what the service method writes for the request parameter "key" */
    private static String serve( String key ) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Every byte goes to the buffer; isReady is always true and the write listener is ignored.
        ServletOutputStream out = new ServletOutputStream() {
            public void write( int b ) {
                body.write( b );
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener( WriteListener listener ) {
            }
        };
        // The proxy returns key only for getParameter("key"); any other call returns null.
        HttpServletRequest req = (HttpServletRequest)Proxy.newProxyInstance( HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
                                                                             ( p, m, a ) -> m.getName().equals( "getParameter" ) && "key".equals( a[0] ) ? key : null );
        // The response only supplies the output stream.
        HttpServletResponse resp = (HttpServletResponse)Proxy.newProxyInstance( HttpServletResponse.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class },
                                                                                ( p, m, a ) -> m.getName().equals( "getOutputStream" ) ? out : null );
        // The method parameter is null, so the key can only come from the request parameter.
        new BenchmarkTemplateServiceMethod().invoke( req, resp, null );
        return body.toString( StandardCharsets.UTF_8 );
    }
}
