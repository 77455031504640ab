// Stand-in for the host server's API: a buffered OutputStream.
package com.inet.lib.io;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

public class FastBufferedOutputStream extends BufferedOutputStream {
    public FastBufferedOutputStream( OutputStream out ) {
        super( out );
    }
}
