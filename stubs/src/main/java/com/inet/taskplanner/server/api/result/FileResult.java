// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.result;

import java.io.InputStream;

/** A file produced by a job. */
public interface FileResult extends Result {
    String getFileName();

    String getFileContentType() throws Exception;

    long getFileSize() throws Exception;

    InputStream getFileContent() throws Exception;

    void cleanup() throws Exception;
}
