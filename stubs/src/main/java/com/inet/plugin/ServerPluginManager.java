// Stand-in for the host server's API: the plug-in manager and its extension registry.
package com.inet.plugin;

import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ServerPluginManager extends DynamicExtensionManager {
    public static final boolean IS_SERVLET_API = true;

    /** Host plug-ins of which the stand-in does the host's part. */
    static final List<String> HOST_PLUGINS = List.of( "taskplanner", "mail", "dashboard" );

    private static final ServerPluginManager INSTANCE = new ServerPluginManager();

    private final Set<String> loaded = new CopyOnWriteArraySet<>( HOST_PLUGINS );
    private volatile Properties startProperties = new Properties();

    private ServerPluginManager() {
    }

    public static ServerPluginManager getInstance() {
        return INSTANCE;
    }

    /** @return the one extension registered under type, null when there is none */
    public <T> T getSingleInstance( Class<T> type ) {
        List<T> list = get( type );
        return list.isEmpty() ? null : list.get( 0 );
    }

    public boolean isPluginLoaded( String pluginId ) {
        return loaded.contains( pluginId );
    }

    public void runIfPluginLoaded( String pluginId, Executable code ) {
        if( isPluginLoaded( pluginId ) ) {
            code.execute();
        }
    }

    public Properties getStartProperties() {
        return startProperties;
    }

    void started( List<String> pluginIds, Properties settings ) {
        loaded.addAll( pluginIds );
        Properties copy = new Properties();
        copy.putAll( settings );
        startProperties = copy;
    }

    void stopped( List<String> pluginIds ) {
        loaded.removeAll( pluginIds );
        clear();
    }
}
