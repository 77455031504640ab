// Stand-in for the host server's API: the extension registry, keyed by the class given to register.
package com.inet.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DynamicExtensionManager {
    private final Map<Class<?>, List<Object>> extensions = new ConcurrentHashMap<>();

    DynamicExtensionManager() {
    }

    /** @return the one registry, the same object as ServerPluginManager.getInstance() */
    public static DynamicExtensionManager getInstance() {
        return ServerPluginManager.getInstance();
    }

    public <T> void register( Class<T> type, T extension ) {
        extensions.computeIfAbsent( type, k -> new CopyOnWriteArrayList<>() ).add( extension );
    }

    /** @return a new mutable list of the extensions registered under exactly this key, in registration order */
    @SuppressWarnings( "unchecked" )
    public <T> List<T> get( Class<T> type ) {
        return new ArrayList<>( (List<T>)extensions.getOrDefault( type, List.of() ) );
    }

    /** @return the extension under type whose NamedExtension name equals name, null when there is none */
    public <T> T getSingleInstanceByName( Class<T> type, String name, boolean flag ) {
        for( T extension : get( type ) ) {
            if( extension instanceof NamedExtension named && named.getExtensionName().equals( name ) ) {
                return extension;
            }
        }
        return null;
    }

    /** Removes all registrations (host stop). */
    void clear() {
        extensions.clear();
    }
}
