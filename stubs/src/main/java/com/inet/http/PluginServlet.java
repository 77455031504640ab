// Stand-in for the host server's API: a servlet contributed by a plug-in, routed by its path.
package com.inet.http;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public interface PluginServlet {
    void init( ServletConfig config ) throws ServletException;

    void service( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException;

    void destroy();

    String getPathSpec();
}
