// Stand-in for the host server's API: one stored value of the persistence.
package com.inet.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class PersistenceEntry {
    public abstract boolean exists();

    /** @return the stored bytes, null when nothing is stored */
    public abstract InputStream getInputStream() throws IOException;

    /** @return a stream that replaces the stored value when it is closed */
    public abstract OutputStream getOutputStream() throws IOException;

    public abstract void deleteValue();
}
