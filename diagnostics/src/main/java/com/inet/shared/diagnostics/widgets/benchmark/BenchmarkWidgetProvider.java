/*
 * Collects every BenchmarkTask extension into one diagnostics widget. Each method asks
 * ServerPluginManager for the tasks again, so its result reflects the tasks registered at call
 * time. Details list the task keys in ascending order number, and each task can add its own data.
 * The widget appends its own template-serving method and controller scripts after the tasks'
 * contributions. It offers no summary view and no stylesheets.
 */
package com.inet.shared.diagnostics.widgets.benchmark;

import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.BenchmarkTask;
import com.inet.shared.diagnostics.shared.DiagnosticsWidgetProvider;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidget;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;
import com.inet.shared.diagnostics.widgets.benchmark.model.BenchmarkDetails;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Provides extensions for {@link BenchmarkTask} to be included in the frontend
 */
public class BenchmarkWidgetProvider implements DiagnosticsWidgetProvider
{

  /**
   * {@inheritDoc}
   */
  @Override
  public DiagnosticWidget getWidgetBean()
  {
    // Key and help page are both "benchmark", which gives the icon class
    // "icon-navigation-diagnostics-benchmark".
    return new DiagnosticWidget( "benchmark", "benchmark" );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DiagnosticWidgetDetails getWidgetDetails()
  {
    List<BenchmarkTask> tasks = ServerPluginManager.getInstance().get( BenchmarkTask.class );
    // Sorts ascending by order number. For example, tasks with order numbers 20 and 10 yield their
    // keys in the order 10, then 20.
    List<String> taskKeys = tasks.stream()
                                 .sorted( ( o1, o2 ) -> o1.getOrderNumber() - o2.getOrderNumber() )
                                 .map( BenchmarkTask::getKey )
                                 .collect( Collectors.toList() );

    BenchmarkDetails benchmarks = new BenchmarkDetails( taskKeys );
    // Tasks fill the details in the plugin manager's order, not the sorted order. The interface's
    // default implementation adds nothing.
    tasks.stream().forEach( task -> task.getDetailsData( benchmarks ) );

    return benchmarks;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public DiagnosticWidgetDetails getWidgetShortDetails()
  {
    // Null here and in the short template URL means the widget has no summary view.
    return null;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public List<ServiceMethod> getServiceMethods()
  {
    List<ServiceMethod> serviceMethods = new ArrayList<>();
    for( BenchmarkTask task : ServerPluginManager.getInstance().get( BenchmarkTask.class ) )
    {
      serviceMethods.addAll( task.getServiceMethods() );
    }

    // Added after all task methods. It serves each task's HTML template, looked up by the "key"
    // request parameter.
    serviceMethods.add( new BenchmarkTemplateServiceMethod() );

    return serviceMethods;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public URL[] getWidgetJSPath()
  {
    // Tasks that return a null controller URL are skipped.
    List<URL> urls = ServerPluginManager.getInstance()
                                        .get( BenchmarkTask.class )
                                        .stream()
                                        .map( BenchmarkTask::getJavaScriptControllerFilePath )
                                        .filter( p -> p != null )
                                        .collect( Collectors.toList() );
    // The shared controller and array helper scripts come after all task scripts.
    urls.add( getClass().getResource( "resources/benchmarkCtrl.js" ) );
    urls.add( getClass().getResource( "tasks/intArrayUtils.js" ) );
    return urls.toArray( new URL[urls.size()] );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public URL[] getWidgetCSSPath()
  {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public URL getTemplateUrl()
  {
    return getClass().getResource( "resources/benchmark.html" );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public URL getShortTemplateUrl()
  {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getSortPriority()
  {
    return 110;
  }
}
