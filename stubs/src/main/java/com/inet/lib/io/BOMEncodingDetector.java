// Stand-in for the host server's API: byte-order-mark detection.
package com.inet.lib.io;

import java.io.IOException;
import java.io.InputStream;

public class BOMEncodingDetector {
    /** Skips a leading BOM (the stream must support mark/reset). @return its encoding, or null without BOM */
    public static String detectEncodingFromBOM( InputStream in ) throws IOException {
        in.mark( 4 );
        int[] b = { in.read(), in.read(), in.read(), in.read() };
        in.reset();
        String encoding = null;
        int length = 0;
        if( b[0] == 0xEF && b[1] == 0xBB && b[2] == 0xBF ) {
            encoding = "UTF-8";
            length = 3;
        } else if( b[0] == 0 && b[1] == 0 && b[2] == 0xFE && b[3] == 0xFF ) {
            encoding = "UTF-32BE";
            length = 4;
        } else if( b[0] == 0xFF && b[1] == 0xFE && b[2] == 0 && b[3] == 0 ) {
            encoding = "UTF-32LE";
            length = 4;
        } else if( b[0] == 0xFE && b[1] == 0xFF ) {
            encoding = "UTF-16BE";
            length = 2;
        } else if( b[0] == 0xFF && b[1] == 0xFE ) {
            encoding = "UTF-16LE";
            length = 2;
        }
        in.skipNBytes( length );
        return encoding;
    }
}
