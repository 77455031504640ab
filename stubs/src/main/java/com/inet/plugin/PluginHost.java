// Stand-in for the host server's API: the runtime that starts plug-ins and serves them with Jetty.
package com.inet.plugin;

import com.inet.cache.shutdown.ShutdownManager;
import com.inet.config.ConfigurationManager;
import com.inet.http.PluginDispatcher;
import com.inet.logging.EventLog;
import com.inet.logging.LogManager;
import com.inet.plugin.help.HelpProviderImpl;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class PluginHost {
    private final Properties settings;
    private final List<ServerPlugin> plugins = new ArrayList<>();
    private final List<String> pluginIds = new ArrayList<>();
    private final List<HelpProviderImpl> helpProviders = new ArrayList<>();
    private Server server;

    /** @param settings http.port (0: a free port), data.folder, log.file, log.dateformat, log.rollsize, eventlog.rollsize, mail.smtphost, mail.smtpport */
    public PluginHost( Properties settings ) {
        this.settings = settings;
    }

    /** Loads the configuration, drives the plug-ins' life cycle in the given order and starts the web server. */
    public synchronized void start( ServerPlugin... toStart ) throws Exception {
        ConfigurationManager.load( settings );
        ServerPluginManager spm = ServerPluginManager.getInstance();
        plugins.addAll( Arrays.asList( toStart ) );
        for( ServerPlugin plugin : plugins ) {
            PluginInfo info = plugin.getClass().getAnnotation( PluginInfo.class );
            pluginIds.add( info != null ? info.id() : plugin.getClass().getName() );
        }
        spm.started( pluginIds, settings );
        for( ServerPlugin plugin : plugins ) {
            plugin.registerHelp( ( provider, requiredPlugins ) -> {
                if( Arrays.stream( requiredPlugins ).allMatch( spm::isPluginLoaded ) ) {
                    helpProviders.add( provider );
                }
            } );
        }
        for( ServerPlugin plugin : plugins ) {
            plugin.registerExtension( spm );
        }
        for( ServerPlugin plugin : plugins ) {
            plugin.init( spm );
        }
        server = new Server();
        ServerConnector connector = new ServerConnector( server );
        connector.setPort( Integer.parseInt( settings.getProperty( "http.port", "8080" ).trim() ) );
        server.addConnector( connector );
        ServletContextHandler context = new ServletContextHandler( ServletContextHandler.SESSIONS );
        context.setContextPath( "/" );
        context.addEventListener( new PluginDispatcher.Sessions() );
        context.addServlet( PluginDispatcher.class, "/*" );
        server.setHandler( context );
        server.start();
        EventLog.write( "system", null, null, "ServerStarted", "Server started on port " + getPort(), "" );
        LogManager.getLogger( "System" ).info( "Server started on port " + getPort() + " with plug-ins " + pluginIds );
    }

    /** @return the port the web server listens on, -1 when not started */
    public synchronized int getPort() {
        return server == null ? -1 : ((ServerConnector)server.getConnectors()[0]).getLocalPort();
    }

    /** @return the help pages the plug-ins registered */
    public synchronized List<HelpProviderImpl> getHelpProviders() {
        return List.copyOf( helpProviders );
    }

    /** Resets the plug-ins, writes ServerStopped, stops the web server and runs the shutdown finalizers. */
    public synchronized void stop() throws Exception {
        if( server == null ) {
            return;
        }
        for( ServerPlugin plugin : plugins ) {
            try {
                plugin.reset();
            } catch( RuntimeException e ) {
                LogManager.getLogger( "System" ).error( e );
            }
        }
        EventLog.write( "system", null, null, "ServerStopped", "Server stopped", "" );
        server.stop();
        server = null;
        ServerPluginManager.getInstance().stopped( pluginIds );
        plugins.clear();
        pluginIds.clear();
        ShutdownManager.runAll();
    }
}
