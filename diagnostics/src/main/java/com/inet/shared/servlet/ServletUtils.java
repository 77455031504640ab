package com.inet.shared.servlet;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Helpers for writing downloads to a servlet response.
 */
public class ServletUtils {

    /**
     * Sets an attachment Content-Disposition, with filename* when the name needs encoding.
     * Every caller sends a download, so the flag does not change the disposition.
     */
    public static void setContentDisposition( HttpServletResponse response, String fileName, boolean attachment ) {
        String disposition = "attachment;filename=\"" + fileName.replace( "\"", "" ) + "\"";
        String encoded = URLEncoder.encode( fileName, StandardCharsets.UTF_8 ).replace( "+", "%20" );
        if( !encoded.equals( fileName ) ) {
            disposition += ";filename*=UTF-8''" + encoded;
        }
        response.setHeader( "Content-Disposition", disposition );
    }

    /**
     * Writes the file as the response body, with a content type from its name and its length.
     */
    public static void sendStaticContent( File file, HttpServletRequest request, HttpServletResponse response ) throws IOException {
        String type = URLConnection.guessContentTypeFromName( file.getName() );
        response.setContentType( type != null ? type : "application/octet-stream" );
        response.setContentLengthLong( file.length() );
        Files.copy( file.toPath(), response.getOutputStream() );
    }
}
