// Stand-in for the host server's API: a browser ES module, served at its class-path name.
package com.inet.file;

import com.inet.plugin.ServerPluginManager;

import java.net.URL;

public class JavaScriptModule {
    private final String path;
    private final URL url;

    private JavaScriptModule( String path, URL url ) {
        this.path = path;
        this.url = url;
    }

    /** @param resourcePath absolute class-path name, also the URL path the module is served at */
    public static void registerJavaScriptModule( ServerPluginManager spm, Class<?> base, String resourcePath ) {
        String path = resourcePath.startsWith( "/" ) ? resourcePath : "/" + resourcePath;
        spm.register( JavaScriptModule.class, new JavaScriptModule( path, base.getResource( path ) ) );
    }

    public String getPath() {
        return path;
    }

    /** @return the resource, null when it does not exist */
    public URL getURL() {
        return url;
    }
}
