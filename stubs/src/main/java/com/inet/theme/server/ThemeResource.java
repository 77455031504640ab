// Stand-in for the host server's API: a LESS stylesheet for an application's theme (the stand-in has no theme engine).
package com.inet.theme.server;

import java.net.URL;

public class ThemeResource {
    private final int priority;
    private final String appKey;
    private final URL lessResource;

    public ThemeResource( int priority, String appKey, URL lessResource ) {
        this.priority = priority;
        this.appKey = appKey;
        this.lessResource = lessResource;
    }

    public int getPriority() {
        return priority;
    }

    public String getAppKey() {
        return appKey;
    }

    public URL getLessResource() {
        return lessResource;
    }
}
