package com.inet.shared.diagnostics.widgets.benchmark;

import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.BenchmarkTask;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Answers the requests for the html templates which belong to the {@link BenchmarkTask tasks}.
 */
public class BenchmarkTemplateServiceMethod extends ServiceMethod<Void, Void>
{

  /**
   * Serves a html file from the {@link BenchmarkTask tasks}. As parameter "key" you need to provide the task
   * identification.
   *
   * @param request Client request
   * @param response Servlet response
   * @param param Empty param
   * @return always null
   * @throws IOException communication exception in the streams
   */
  public Void serveTaskTemplate( HttpServletRequest request, HttpServletResponse response, Void param )
    throws IOException
  {
    // The "key" parameter may be missing. equalsIgnoreCase then gets null, returns false, and
    // nothing is served.
    String taskKey = request.getParameter( "key" );
    for( BenchmarkTask task : ServerPluginManager.getInstance().get( BenchmarkTask.class ) )
    {
      // Keys match case-insensitively, and the first match wins. Later tasks with the same key are
      // never served.
      if( task.getKey().equalsIgnoreCase( taskKey ) )
      {
        AngularContentService.serveStaticContent( request, response, task.getHtmlFilePath(), "benchmark", false );
        break;
      }
    }
    // When no task matches, nothing is written to the response and null is returned.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getMethodName()
  {
    return "getBenchmarkTaskTemplate";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public short getMethodType()
  {
    return 2;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Void invoke( HttpServletRequest req, HttpServletResponse resp, Void param ) throws IOException
  {
    return serveTaskTemplate( req, resp, param );
  }
}
