// Stand-in for the host server's API: entry point of a plug-in.
package com.inet.plugin;

public interface ServerPlugin {
    default void registerHelp( HelpProviderContainer container ) {
    }

    void registerExtension( ServerPluginManager spm );

    void init( ServerPluginManager spm );

    default void reset() {
    }

    default void restart() {
    }
}
