// Stand-in for the host server's API: a file as an e-mail attachment.
package com.inet.mail.api;

import jakarta.activation.FileDataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MailDataSourceFromFile implements MailDataSource {
    private final FileDataSource file;

    public MailDataSourceFromFile( File file ) {
        this.file = new FileDataSource( file );
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return file.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return file.getOutputStream();
    }

    @Override
    public String getContentType() {
        return file.getContentType();
    }

    @Override
    public String getName() {
        return file.getName();
    }
}
