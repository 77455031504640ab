// Stand-in for the host server's API: a ConfigValue that also works in recovery mode (the same here).
package com.inet.config;

public class RecoveryConfigValue<T> extends ConfigValue<T> {
    public RecoveryConfigValue( ConfigKey key ) {
        super( key );
    }
}
