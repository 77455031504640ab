// Stand-in for the host server's API: writes GUI pages and resources to the response.
package com.inet.remote.gui.angular;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AngularContentService {
    private static final Map<String, String> TYPES = Map.of( "html", "text/html; charset=utf-8", "htm", "text/html; charset=utf-8",
                    "js", "application/javascript; charset=utf-8", "mjs", "application/javascript; charset=utf-8", "css", "text/css; charset=utf-8",
                    "json", "application/json; charset=utf-8", "svg", "image/svg+xml", "png", "image/png", "txt", "text/plain; charset=utf-8" );

    /** Writes the resource with a content type from its file ending; 404 when resource is null. */
    public static void serveStaticContent( HttpServletRequest request, HttpServletResponse response, URL resource, String basePath, boolean flag ) throws IOException {
        if( resource == null ) {
            response.sendError( HttpServletResponse.SC_NOT_FOUND );
            return;
        }
        response.setContentType( contentType( resource.getPath() ) );
        try( InputStream in = resource.openStream() ) {
            in.transferTo( response.getOutputStream() );
        }
    }

    /** @return the content type for the ending of a file name */
    public static String contentType( String name ) {
        String ending = name.substring( name.lastIndexOf( '.' ) + 1 ).toLowerCase();
        String type = TYPES.get( ending );
        if( type == null ) {
            type = URLConnection.guessContentTypeFromName( name );
        }
        return type != null ? type : "application/octet-stream";
    }

    /**
     * Writes the page template with every {{key}} of data replaced by its value (values are HTML-safe already) and,
     * before </head>, the host's stylesheet and library plus one script tag per JS path of the module.
     */
    public static void serveTemplate( HttpServletRequest request, HttpServletResponse response, HashMap<String, String> data, ModuleMetaData metaData ) throws IOException {
        URL template = metaData.getHtmlTemplate();
        if( template == null ) {
            response.sendError( HttpServletResponse.SC_NOT_FOUND );
            return;
        }
        String html;
        try( InputStream in = template.openStream() ) {
            html = new String( in.readAllBytes(), StandardCharsets.UTF_8 );
        }
        if( data != null ) {
            for( Map.Entry<String, String> entry : data.entrySet() ) {
                html = html.replace( "{{" + entry.getKey() + "}}", entry.getValue() == null ? "" : entry.getValue() );
            }
        }
        StringBuilder head = new StringBuilder( "<link rel=\"stylesheet\" href=\"/defaulttheme.css\">\n<script src=\"/remotegui.lib.js\"></script>\n" );
        for( String js : metaData.getJsPaths() ) {
            head.append( "<script src=\"" ).append( metaData.getPath() ).append( '/' ).append( js ).append( "\"></script>\n" );
        }
        int index = html.indexOf( "</head>" );
        html = index < 0 ? head + html : html.substring( 0, index ) + head + html.substring( index );
        response.setContentType( "text/html; charset=utf-8" );
        response.getOutputStream().write( html.getBytes( StandardCharsets.UTF_8 ) );
    }
}
