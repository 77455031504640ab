// Stand-in for the host server's API: the running product.
package com.inet.plugin;

import com.inet.config.ConfigurationManager;

public class ApplicationDescription {
    private static final ApplicationDescription INSTANCE = new ApplicationDescription();

    public static ApplicationDescription get() {
        return INSTANCE;
    }

    public String getApplicationName() {
        return "Example Host";
    }

    /** The setting "support.address". */
    public String getDefaultSupportAddress() {
        return ConfigurationManager.getInstance().getCurrent().get( "support.address" );
    }
}
