// Stand-in for the host server's API: one named set of configuration properties.
package com.inet.config;

import java.util.Properties;

public class Configuration {
    private final String name;
    private final int scope;
    private final Properties properties;

    Configuration( String name, int scope, Properties properties ) {
        this.name = name;
        this.scope = scope;
        this.properties = properties;
    }

    public int getScope() {
        return scope;
    }

    public String getName() {
        return name;
    }

    /** A copy of all properties. */
    public Properties getProperties() {
        Properties copy = new Properties();
        copy.putAll( properties );
        return copy;
    }

    public String get( String key ) {
        return properties.getProperty( key );
    }
}
