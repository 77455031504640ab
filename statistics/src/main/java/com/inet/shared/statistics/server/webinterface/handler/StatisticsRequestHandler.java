package com.inet.shared.statistics.server.webinterface.handler;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Service method whose work is done in {@link #handle}.
 *
 * @param <INPUT> the request data
 * @param <OUTPUT> the response data
 */
public abstract class StatisticsRequestHandler<INPUT, OUTPUT> extends StatisticsServiceMethod<INPUT, OUTPUT>
{

    public abstract OUTPUT handle( HttpServletRequest request, HttpServletResponse response, INPUT requestData ) throws IOException;
}
