package com.inet.shared.diagnostics.widgets.dump;

import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.DumpWidgetExtension;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Optional;

/**
 * Method to initiate the heapdump.
 *
 */
public class GenerateDumpMethod extends ServiceMethod<String, Void>
{
   /**
    * Triggers the dump of the provided key.
    *
    * @param req request
    * @param resp response
    * @param key key of the dump extension
    * @return null
    * @throws IOException cannot generate dump file.
    */
   public Void triggerDump( HttpServletRequest req, HttpServletResponse resp, String key ) throws IOException
   {
      // Uses the first extension whose key equals the given key ignoring case; a null or unknown key does
      // nothing.
      Optional<DumpWidgetExtension> dumpWidget = ServerPluginManager.getInstance().get(DumpWidgetExtension.class).stream().filter(dw -> dw.getKey().equalsIgnoreCase( key ) ).findFirst();
      if( dumpWidget.isPresent() )
      {
         // Runs in the calling request thread until the extension returns.
         dumpWidget.get().generateDump();
      }
      return null;
   }

   @Override
   public String getMethodName()
   {
      return "generateDump";
   }

   @Override
   public short getMethodType()
   {
      return 1;
   }

   @Override
   public Void invoke( HttpServletRequest req, HttpServletResponse resp, String param ) throws IOException
   {
      return triggerDump( req, resp, param );
   }
}
