// Stand-in for the host server's API: receives the help pages of the plug-ins.
package com.inet.plugin;

import com.inet.plugin.help.HelpProviderImpl;

public interface HelpProviderContainer {
    void add( HelpProviderImpl provider, String... requiredPlugins );
}
