// Stand-in for the host server's API: encoding helpers.
package com.inet.lib.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class EncodingFunctions {
    /** URL-encodes a query-parameter value in UTF-8, a space as %20. */
    public static String encodeUrlParameter( String value ) {
        return URLEncoder.encode( value, StandardCharsets.UTF_8 ).replace( "+", "%20" );
    }
}
