/*
 * Serves the diagnostics single-page application and registers its backend service methods. The
 * services exist only after registerServiceMethods has run: it sorts the plugin-supplied widget
 * providers once, adds each provider's own service methods, then adds four module services that
 * look providers up by widget key in that sorted list. It also appends each provider's JS and CSS
 * URLs to the module's combined resource files. handleGet answers plain GET requests with either a
 * static template or the application shell. DATA_MAX carries a per-request data limit on the
 * request thread while widget details are built.
 */
package com.inet.shared.diagnostics.server;

import com.inet.file.CombinedFileDescription;
import com.inet.logging.Logger;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.DiagnosticsUtils;
import com.inet.shared.diagnostics.shared.DiagnosticsWidgetProvider;
import com.inet.shared.diagnostics.shared.model.DetailsParam;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;
import com.inet.shared.diagnostics.shared.model.WidgetListResponse;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Servlet for serving Diagnostics Module pages and providing services, like data (e.g thread data),
 * for creation and update
 *
 */
public class DiagnosticsServlet extends AngularApplicationServlet
{

    /**
     * Holds a Logger LOG.
     */
    public static final Logger LOG = DiagnosticsUtils.LOGGER;

    /**
     * Holds a thread-local to store the DataMax setting while the data is retrieved.
     */
    public static final ThreadLocal<Integer> DATA_MAX = new ThreadLocal<Integer>()
    {
        /**
         * Get the default max value for the data array
         *
         * @return default max
         */
        protected Integer defaultDataMax(){
            // Fallback limit used whenever no positive limit has been set on the current thread.
            return 1000;

        }

        @Override
        protected Integer initialValue() {
            // After DATA_MAX.remove(), the next get() on that thread runs this method again, so it
            // yields 1000 rather than a value from an earlier call.
            return defaultDataMax();
        }
    };

    /**
     * Default constructor.
     */
    public DiagnosticsServlet() {
        // Serves the module under /diagnostics, the same path DiagnosticsModule reports.
        super("/diagnostics");
    }

    /**
     * Registers the service methods of all widget providers and of this module.
     */
    public void registerServiceMethods() {
        // get all DiagnosticsWidgetProvider and sort them based on their sortOrder
        List<DiagnosticsWidgetProvider> providers  = ServerPluginManager.getInstance().get(DiagnosticsWidgetProvider.class);
        // Sorted once here; every service below captures this list, so provider order and
        // membership are fixed at registration time, with lower sort priority first.
        Collections.sort( providers, new Comparator<DiagnosticsWidgetProvider>()
        {
            public int compareProviders( DiagnosticsWidgetProvider o1, DiagnosticsWidgetProvider o2 )
            {
                // Example: priorities 10 and 20 give -10, so the priority 10 provider sorts first;
                // equal priorities fall through to the class-name comparison so the order is the
                // same on every system.
                int cSortPriority = o1.getSortPriority() - o2.getSortPriority();
                if( cSortPriority != 0 )
                {
                    return cSortPriority;
                }
                //last resort compare the classnames to always return the same order on each system
                return o1.getClass().getName().compareTo( o2.getClass().getName() );
            }

            @Override
            public int compare( DiagnosticsWidgetProvider o1, DiagnosticsWidgetProvider o2 )
            {
                return compareProviders( o1, o2 );
            }
        } );

        //iterate over all providers to set up their services
        for(DiagnosticsWidgetProvider simpleWidgetProvider : providers) {
            List<ServiceMethod> serviceMethods = simpleWidgetProvider.getServiceMethods();
            // A provider may return null here to contribute no service methods of its own.
            if( serviceMethods != null ) {
                for( ServiceMethod serviceMethod : serviceMethods ) {
                    // Provider methods are added before the module's own four services.
                    addServiceMethod(serviceMethod);
                }
            }
        }

        /**
         * Service to get the widget details
         */
        addServiceMethod(new ServiceMethod<DetailsParam, DiagnosticWidgetDetails>()
        {

            public DiagnosticWidgetDetails getWidgetDetails( @Nonnull HttpServletRequest req,
                                                                @Nonnull HttpServletResponse resp,
                                                                DetailsParam param )
            {
                //set DataMax for Getting the data based on the dataMax variable, the default when it is not set
                if( param.getDataMax() > 0 ) {
                    // A positive limit from the request is stored on this thread so code reading
                    // DATA_MAX while the details are built sees it.
                    DATA_MAX.set( param.getDataMax() );
                } else {
                    // Zero or negative clears the value, so the next DATA_MAX.get() on this thread
                    // returns the default 1000 instead of a limit left from an earlier call on the
                    // same thread.
                    DATA_MAX.remove();
                }

                //find the matching provider and return the details it gives
                for(DiagnosticsWidgetProvider widgetProvider : providers) {
                    // The first provider in sort order whose widget key matches wins, so with
                    // duplicate keys the provider with the lowest sort priority answers.
                    if (widgetProvider.getWidgetBean().getWidgetKey().equals(param.getWidgetKey())) {
                        return widgetProvider.getWidgetDetails();
                    }
                }
                // No provider matched: the response gets 404 and the service returns null as its
                // body.
                resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
                LOG.warn("No Widget Details found for " + param.getWidgetKey());
                return null;
            }

            @Override
            public String getMethodName() {
                // This client-facing name differs from the Java method name getWidgetDetails.
                return "getWidgetDetail";
            }

            @Override
            public short getMethodType() {
                return 1;
            }

            @Override
            public DiagnosticWidgetDetails invoke( @Nonnull HttpServletRequest req,
                                  @Nonnull HttpServletResponse resp, DetailsParam param ) throws IOException
            {
                return getWidgetDetails(req, resp, param);
            }
        } );

        /**
         * Service to get all installed Widgets
         */
        addServiceMethod(new ServiceMethod<Void, WidgetListResponse>()
        {

            public WidgetListResponse getWidgetList( @Nonnull HttpServletRequest req,
                                                     @Nonnull HttpServletResponse resp,
                                                     Void param )
            {
                //collect the widget beans of all providers
                ArrayList list = new ArrayList<>();
                for(DiagnosticsWidgetProvider widgetProvider : providers) {
                    list.add(widgetProvider.getWidgetBean());
                }

                WidgetListResponse response = new WidgetListResponse();
                response.setList(list);
                return response;
            }

            @Override
            public String getMethodName() {
                return "getWidgetList";
            }

            @Override
            public short getMethodType() {
                return 1;
            }

            @Override
            public WidgetListResponse invoke( @Nonnull HttpServletRequest req,
                                  @Nonnull HttpServletResponse resp, Void param ) throws IOException
            {
                return getWidgetList(req, resp, param);
            }
        } );

        /**
         * Service for producing the template for a concrete DiagnosticsWidget
         */
        addServiceMethod(new ServiceMethod<Void, Void>()
        {


            public Void serveWidgetTemplate( @Nonnull HttpServletRequest req,
                                                        @Nonnull HttpServletResponse resp,
                                                        Void param ) throws IOException
            {

                // The key comes from the widgetkey query parameter, since the typed parameter of
                // this service is Void.
                String widgetKey = req.getParameter("widgetkey");
                if(widgetKey != null) {
                    //find the matching provider and return the path for its template
                    for(DiagnosticsWidgetProvider widgetProvider : providers) {
                        if (widgetProvider.getWidgetBean().getWidgetKey().equals(widgetKey)) {
                            // Streams the provider's template with this module's path as base;
                            // null is returned because the response has already been written.
                            AngularContentService.serveStaticContent(req, resp, widgetProvider.getTemplateUrl(), DiagnosticsServlet.this.getPath(), false);
                            return null;
                        }
                    }
                }

                // Reached when the widgetkey parameter is missing or no provider key matches.
                resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return null;
            }

            @Override
            public String getMethodName() {
                return "getWidgetTemplate";
            }

            @Override
            public short getMethodType() {
                // The two JSON services above use method type 1, while both template services use
                // 2 and write the response themselves.
                return 2;
            }

            @Override
            public Void invoke( @Nonnull HttpServletRequest req,
                                  @Nonnull HttpServletResponse resp, Void param ) throws IOException
            {
                return serveWidgetTemplate(req, resp, param);
            }
        } );

        /**
         * Service for producing the short template for a concrete DiagnosticsWidget
         */
        addServiceMethod(new ServiceMethod<Void, Void>()
        {


            public Void serveWidgetShortTemplate( @Nonnull HttpServletRequest req,
                                                        @Nonnull HttpServletResponse resp,
                                                        Void param ) throws IOException
            {

                String widgetKey = req.getParameter("widgetkey");
                if(widgetKey != null) {
                    //find the matching provider and return the path for its template
                    for(DiagnosticsWidgetProvider widgetProvider : providers) {
                        if (widgetProvider.getWidgetBean().getWidgetKey().equals(widgetKey)) {
                            // Same lookup as the full template service, but this one serves the
                            // provider's short template URL.
                            AngularContentService.serveStaticContent(req, resp, widgetProvider.getShortTemplateUrl(), DiagnosticsServlet.this.getPath(), false);
                            return null;
                        }
                    }
                }

                resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return null;
            }

            @Override
            public String getMethodName() {
                return "getWidgetShortTemplate";
            }

            @Override
            public short getMethodType() {
                return 2;
            }

            @Override
            public Void invoke( @Nonnull HttpServletRequest req,
                                  @Nonnull HttpServletResponse resp, Void param ) throws IOException
            {
                return serveWidgetShortTemplate(req, resp, param);
            }
        } );

        //inject the JS files and CSS files of the providers into the common js/css file of the diagnostics module
        List<CombinedFileDescription> descriptions = ServerPluginManager.getInstance().get(CombinedFileDescription.class);
        // These stay null if no matching description is registered, and then the provider URLs
        // below are not added anywhere.
        CombinedFileDescription combinedFileDescriptionJS = null;
        CombinedFileDescription combinedFileDescriptionCSS = null;
        //iterate over each descriptions
        for(CombinedFileDescription desc : descriptions) {
            // Only descriptions for the remotegui app count; if several share a resource name, the
            // last one in the list is kept.
            if("remotegui".equals(desc.getAppKey())) {
                if(desc.getResourceName().equals("diagnosticsWidgets.js")){
                    combinedFileDescriptionJS = desc;
                }
                if(desc.getResourceName().equals("diagnostics.css")){
                    combinedFileDescriptionCSS = desc;
                }
            }
        }

        //iterate over each provider and add their path for each of their JS and css to the module file
        for (DiagnosticsWidgetProvider simpleWidgetProvider : providers) {

            // URLs are appended in provider sort order, so the order of scripts and stylesheets in
            // the combined files follows sort priority.
            URL[] jsPath = simpleWidgetProvider.getWidgetJSPath();
            if(jsPath != null && combinedFileDescriptionJS != null) {
                for (URL url : jsPath) {
                    combinedFileDescriptionJS.getCombinedFile().add(url);
                }
            }
            URL[] cssPath = simpleWidgetProvider.getWidgetCSSPath();
            if(cssPath != null && combinedFileDescriptionCSS != null) {
                for (URL url : cssPath) {
                    combinedFileDescriptionCSS.getCombinedFile().add(url);
                }
            }
        }
    }


    @Override
    public void handleGet( HttpServletRequest req, HttpServletResponse resp, String path, HashMap<String,String> parameter ) throws IOException
    {
        // Paths whose trimmed form starts with templates are served as static files from the
        // module's resource folder; every other path gets the application shell.
        if(path != null && path.trim().startsWith("templates")) {
            AngularContentService.serveStaticContent(req, resp, getClass().getResource("/com/inet/shared/diagnostics/resources/" + path), getPath(), false);
        } else {
            // The shell is index.html with PWA support and the core and widget bundles;
            // diagnosticsWidgets.js is the combined file that registerServiceMethods extends with
            // the provider scripts.
            ModuleMetaData md = new ModuleMetaData( getPath(), getClass().getResource( "/com/inet/shared/diagnostics/resources/index.html" ) );
            md.setPWAEnabled(true);
            md.addJsPath("diagnosticsCore.js");
            md.addJsPath("diagnosticsWidgets.js");
            AngularContentService.serveTemplate( req, resp, null, md );
        }
    }

}
