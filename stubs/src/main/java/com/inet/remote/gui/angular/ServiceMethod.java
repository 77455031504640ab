// Stand-in for the host server's API: one remotely callable method of an AngularApplicationServlet.
package com.inet.remote.gui.angular;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public abstract class ServiceMethod<P, R> {
    public ServiceMethod() {
    }

    public abstract String getMethodName();

    /** @return 1: the result is written as JSON; 2: the method writes the response itself */
    public abstract short getMethodType();

    public abstract R invoke( HttpServletRequest request, HttpServletResponse response, P param ) throws IOException;
}
