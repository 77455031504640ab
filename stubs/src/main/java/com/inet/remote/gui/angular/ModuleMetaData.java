// Stand-in for the host server's API: the HTML shell page of a module.
package com.inet.remote.gui.angular;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModuleMetaData {
    private final String path;
    private final URL htmlTemplate;
    private final List<String> jsPaths = new CopyOnWriteArrayList<>();

    public ModuleMetaData( String path, URL htmlTemplate ) {
        this.path = path;
        this.htmlTemplate = htmlTemplate;
    }

    public void setPWAEnabled( boolean enabled ) {
    }

    public void addJsPath( String combinedFileName ) {
        jsPaths.add( combinedFileName );
    }

    public void setHtml5ModeURLS( boolean html5Mode ) {
    }

    public String getPath() {
        return path;
    }

    public URL getHtmlTemplate() {
        return htmlTemplate;
    }

    public List<String> getJsPaths() {
        return List.copyOf( jsPaths );
    }
}
