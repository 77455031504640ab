// Stand-in for the host server's API: a LESS stylesheet for an application's theme (the stand-in has no theme engine).
package com.inet.theme.server;

import java.net.URL;

public class ThemeResource {

    public ThemeResource( int priority, String appKey, URL lessResource ) {
    }
}
