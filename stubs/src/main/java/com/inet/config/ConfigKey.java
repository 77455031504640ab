// Stand-in for the host server's API: the configuration keys the plug-ins read.
package com.inet.config;

public enum ConfigKey {
    CACHE_TYPE( "cache.type", "0" ),
    CACHE_HD_ROOT_DIRECTORY( "cache.hd.rootdirectory", "" ),
    LOG_DATEFORMAT( "log.dateformat", "yyyy-MM-dd HH:mm:ss.SSS" ),
    LOG_FILE( "log.file", null ),
    LICENSEKEY( "licensekey", null );

    private final String key;
    private final String def;

    ConfigKey( String key, String def ) {
        this.key = key;
        this.def = def;
    }

    public String getKey() {
        return key;
    }

    public String getDefault() {
        return def;
    }

    /** The value of the current configuration, or the default when it is unset. */
    public String getCurrent() {
        String value = ConfigurationManager.getInstance().getCurrent().get( key );
        return value == null ? def : value;
    }
}
