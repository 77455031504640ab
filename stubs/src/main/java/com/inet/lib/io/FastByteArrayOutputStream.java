// Stand-in for the host server's API: an OutputStream into a byte array.
package com.inet.lib.io;

import java.io.ByteArrayOutputStream;

public class FastByteArrayOutputStream extends ByteArrayOutputStream {
}
