// Stand-in for the host server's API: a Writer encoding UTF-8 onto an OutputStream.
package com.inet.lib.io;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class UTF8StreamWriter extends OutputStreamWriter {
    public UTF8StreamWriter( OutputStream out ) {
        super( out, StandardCharsets.UTF_8 );
    }
}
