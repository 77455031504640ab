/*
 * Describes the dump widget of the diagnostics page: it names the widget, builds its details from
 * every DumpWidgetExtension registered with the plugin manager, and exposes the two service
 * methods the client calls for dumps. The script and template come from the resources folder
 * beside this class; no stylesheet or short template is supplied.
 */
package com.inet.shared.diagnostics.widgets.dump;

import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.DiagnosticsWidgetProvider;
import com.inet.shared.diagnostics.shared.DumpWidgetExtension;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidget;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;
import com.inet.shared.diagnostics.widgets.dump.model.DumpWidgetDetails;
import com.inet.shared.diagnostics.widgets.dump.model.DumpWidgetExtensionDetails;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Provides dump self service on the diagnostic page.
 *
 */
public class DumpWidgetProvider implements DiagnosticsWidgetProvider
{

   @Override
   public DiagnosticWidget getWidgetBean()
   {
      return new DiagnosticWidget( "heapdump", "stat_dumps" );
   }

   @Override
   public DiagnosticWidgetDetails getWidgetDetails()
   {
      List<DumpWidgetExtension> dumpWidgetExtensions = ServerPluginManager.getInstance().get( DumpWidgetExtension.class );
      // Extensions are listed by key, ignoring case.
      Collections.sort( dumpWidgetExtensions, ( a, b ) -> a.getKey().compareToIgnoreCase( b.getKey() ) );
      // Each extension becomes one details entry in the sorted order, so the client receives them
      // ordered by key.
      List<DumpWidgetExtensionDetails> extensionDetails = dumpWidgetExtensions.stream().map( extension -> DumpWidgetExtensionDetails.of( extension ) ).collect( Collectors.toList() );
      return new DumpWidgetDetails( extensionDetails );
   }

   @Override
   public DiagnosticWidgetDetails getWidgetShortDetails()
   {
      // There is no short view; the short details and the short template are both null.
      return null;
   }

   @Override
   public List<ServiceMethod> getServiceMethods()
   {
      List<ServiceMethod> serviceMethods = new ArrayList<ServiceMethod>();
      // generateDump creates the dump and getDump downloads it; both look up the extension by the
      // same key.
      serviceMethods.add( new GenerateDumpMethod() );
      serviceMethods.add( new GetDumpMethod() );
      return serviceMethods;
   }

   @Override
   public URL[] getWidgetJSPath()
   {
      // getResource resolves the path relative to this class's package and yields null when the
      // file is not on the classpath.
      return new URL[]{getClass().getResource( "resources/heapdumpCtrl.js" )};
   }

   @Override
   public URL[] getWidgetCSSPath()
   {
      // Null here means the widget adds no stylesheet of its own.
      return null;
   }

   @Override
   public URL getTemplateUrl()
   {
      return getClass().getResource( "resources/heapdump.html" );
   }

   @Override
   public int getSortPriority()
   {
      return 105;
   }

   @Override
   public URL getShortTemplateUrl()
   {
      return null;
   }
}
