// Stand-in for the host server's API: the running product.
package com.inet.plugin;

public class ApplicationDescription {
    private static final ApplicationDescription INSTANCE = new ApplicationDescription();

    public static ApplicationDescription get() {
        return INSTANCE;
    }

    public String getApplicationName() {
        return "Example Host";
    }

    public String getDefaultSupportAddress() {
        return "support@localhost";
    }
}
