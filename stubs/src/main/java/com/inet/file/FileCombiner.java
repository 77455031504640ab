// Stand-in for the host server's API: files combined from resources, served by resource name.
package com.inet.file;

import com.inet.classloader.I18nMessages;
import com.inet.lib.json.Json;
import com.inet.plugin.ServerPluginManager;

import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileCombiner {
    /**
     * Writes the content of all registered CombinedFileDescriptions named resourceName, in priority order (lowest first).
     * @return false when none is registered under that name
     */
    public static boolean serve( String resourceName, HttpServletResponse response ) throws IOException {
        List<CombinedFileDescription> files = new ArrayList<>( ServerPluginManager.getInstance().get( CombinedFileDescription.class ) );
        files.removeIf( d -> !d.getResourceName().equals( resourceName ) );
        if( files.isEmpty() ) {
            return false;
        }
        files.sort( Comparator.comparingInt( CombinedFileDescription::getPriority ) );
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for( CombinedFileDescription description : files ) {
            content.write( description.getCombinedFile().getContent() );
        }
        response.setContentType( files.get( 0 ).getCombinedFile().getContentType() );
        response.setContentLength( content.size() );
        content.writeTo( response.getOutputStream() );
        return true;
    }

    /** A virtual file: resources and message tables, concatenated in the order they were added. */
    public static class CombinedFile {
        private final String contentType;
        private final List<Object> parts = new CopyOnWriteArrayList<>();

        public CombinedFile( String contentType, URL[] urls ) {
            this.contentType = contentType;
            Arrays.stream( urls ).filter( Objects::nonNull ).forEach( parts::add );
        }

        /** Adds a resource resolved like base.getResource(resource); a missing resource is ignored. */
        public void add( Class<?> base, String resource ) {
            add( base.getResource( resource ) );
        }

        public void add( URL url ) {
            if( url != null ) {
                parts.add( url );
            }
        }

        /** Adds the bundle as: window.i18n = Object.assign(window.i18n || {}, {"key":"text",...}); (English texts). */
        public void addMessages( I18nMessages messages ) {
            parts.add( messages );
        }

        public String getContentType() {
            return contentType;
        }

        /** @return the combined content, each part ended by a line break */
        public byte[] getContent() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for( Object part : parts ) {
                if( part instanceof URL url ) {
                    try( InputStream in = url.openStream() ) {
                        in.transferTo( out );
                    }
                } else {
                    String json = new Json().toJson( ((I18nMessages)part).getMessages( Locale.ENGLISH ) );
                    out.write( ("window.i18n = Object.assign(window.i18n || {}, " + json + ");").getBytes( StandardCharsets.UTF_8 ) );
                }
                out.write( '\n' );
            }
            return out.toByteArray();
        }
    }
}
