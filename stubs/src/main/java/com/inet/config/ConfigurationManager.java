// Stand-in for the host server's API: access to the configuration, loaded from the settings file.
package com.inet.config;

import java.util.Properties;

public class ConfigurationManager {
    private static final ConfigurationManager INSTANCE = new ConfigurationManager();
    private static final String[] SCOPES = { "System", "User" };

    private volatile Configuration current = new Configuration( "Default", 0, new Properties() );

    public static ConfigurationManager getInstance() {
        return INSTANCE;
    }

    /** Stand-in hook: makes the given settings the current configuration. */
    public static void load( Properties settings ) {
        Properties copy = new Properties();
        copy.putAll( settings );
        INSTANCE.current = new Configuration( "Default", 0, copy );
        ConfigValue.changed();
    }

    public Configuration getCurrent() {
        return current;
    }

    public static String getScopeName( int scope ) {
        return scope >= 0 && scope < SCOPES.length ? SCOPES[scope] : String.valueOf( scope );
    }
}
