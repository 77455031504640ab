package com.inet.shared.diagnostics.shared;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.widgets.benchmark.model.BenchmarkDetails;

import java.net.URL;
import java.util.List;

/**
 * A task triggered from {@link com.inet.shared.diagnostics.widgets.benchmark.BenchmarkWidgetProvider}. The task
 * must be a plugin extension.
 */
public interface BenchmarkTask
{

  /**
   * @return the key which identifies this task
   */
  String getKey();
  
  /**
   * @return the service methods those triggered by the controller in the frontend
   */
  List<ServiceMethod<?, ?>> getServiceMethods();

  /**
   * @return url of the JS controller which controls the frontend for this task
   */
  URL getJavaScriptControllerFilePath();

  /**
   * @return url of the HTML template for this task
   */
  URL getHtmlFilePath();

  /**
   * Adds the task specific data to the benchmark details. Does nothing by default.
   *
   * @param details the benchmark details to fill
   */
  default void getDetailsData( BenchmarkDetails details )
  {

  }

  /**
   * @return order number to sort benchmark task
   */
  int getOrderNumber();
}
