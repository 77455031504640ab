// Stand-in for the host server's API: stream helpers.
package com.inet.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;

public class IOFunctions {
    /** Copies all bytes; closes neither stream. */
    public static void copyData( InputStream in, OutputStream out ) throws IOException {
        in.transferTo( out );
    }

    public static byte[] readBytes( InputStream in ) throws IOException {
        return in.readAllBytes();
    }

    /** Reads the rest of the stream as text without closing it. */
    public static String readString( InputStream in, Charset charset ) throws IOException {
        return new String( in.readAllBytes(), charset );
    }

    /** @return the URL, or null when it cannot be parsed (the stand-in knows no "drive:" storage) */
    public static URL getURLFromString( String url ) {
        try {
            return url == null ? null : URI.create( url ).toURL();
        } catch( IllegalArgumentException | MalformedURLException e ) {
            return null;
        }
    }
}
