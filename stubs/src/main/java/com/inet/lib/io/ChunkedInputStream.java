// Stand-in for the host server's API: an InputStream over byte chunks produced on demand.
package com.inet.lib.io;

import java.io.IOException;
import java.io.InputStream;

public abstract class ChunkedInputStream extends InputStream {
    private byte[] chunk;
    private int pos;

    public ChunkedInputStream( byte[] firstChunk ) {
        this.chunk = firstChunk;
    }

    /** @return the next chunk, null at the end */
    protected abstract byte[] nextChunk() throws IOException;

    private boolean fill() throws IOException {
        while( chunk != null && pos >= chunk.length ) {
            chunk = nextChunk();
            pos = 0;
        }
        return chunk != null;
    }

    @Override
    public int read() throws IOException {
        return fill() ? chunk[pos++] & 0xFF : -1;
    }

    @Override
    public int read( byte[] b, int off, int len ) throws IOException {
        if( len == 0 ) {
            return 0;
        }
        if( !fill() ) {
            return -1;
        }
        int n = Math.min( len, chunk.length - pos );
        System.arraycopy( chunk, pos, b, off, n );
        pos += n;
        return n;
    }
}
