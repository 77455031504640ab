// Stand-in for the host server's API: the parsed licence key. The stand-in holds no licence key.
package com.inet.config;

public class ConfigKeyParser {
    private final String key;

    private ConfigKeyParser( String key ) {
        this.key = key;
    }

    /** @throws IllegalStateException when no licence key is configured */
    public static ConfigKeyParser getCurrent() {
        String key = ConfigKey.LICENSEKEY.getCurrent();
        if( key == null || key.isBlank() ) {
            throw new IllegalStateException( "No licence key configured" );
        }
        return new ConfigKeyParser( key );
    }

    public String getDisplayName() {
        throw new IllegalStateException( "Licence keys cannot be read by the stand-in host" );
    }
}
