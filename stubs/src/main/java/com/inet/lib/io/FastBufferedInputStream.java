// Stand-in for the host server's API: a buffered InputStream with mark/reset.
package com.inet.lib.io;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class FastBufferedInputStream extends BufferedInputStream {
    public FastBufferedInputStream( InputStream in ) {
        super( in );
    }

    public FastBufferedInputStream( InputStream in, int size ) {
        super( in, size );
    }
}
