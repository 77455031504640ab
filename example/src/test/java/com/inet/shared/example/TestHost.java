/*
 * Starts one PluginHost lazily, on the first call of port(), with the diagnostics and statistics
 * plug-ins, and all test classes in the JVM share it. Settings are read once from host.properties
 * in the working directory and then point the port, data folder and log file at fresh values. post
 * and get build each request through port(), so after stop the next request starts a new host on
 * the same data folder.
 */
package com.inet.shared.example;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Properties;

import com.inet.plugin.PluginHost;
import com.inet.shared.diagnostics.DiagnosticsPlugin;
import com.inet.shared.statistics.StatisticsPlugin;

/**
 * The example host, started once per test run on a free port with its own data folder, and a plain HTTP client
 * signed in as "admin".
 */
final class TestHost {

    /**
     * Null before the first port() call and after stop.
     */
    private static PluginHost host;

    /**
     * Set together with the settings; tests read it to find the persistence URI and the backup
     * zip.
     */
    static Path dataFolder;

    /**
     * The cookie manager keeps the server's session cookies across every request of the shared
     * client.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().cookieHandler( new java.net.CookieManager() ).build();

    private TestHost() {
    }

    /**
     * Loaded only once, so a restarted host keeps the same data folder and log file.
     */
    private static Properties settings;

    static synchronized int port() throws Exception {
        if( host == null ) {
            if( settings == null ) {
                dataFolder = Files.createTempDirectory( "host" );
                settings = new Properties();
                try( var in = Files.newInputStream( Path.of( "host.properties" ) ) ) {
                    settings.load( in );
                }
                // Port 0 makes the host bind a free port, which getPort reports.
                settings.setProperty( "http.port", "0" );
                settings.setProperty( "data.folder", dataFolder.toString() );
                // The log is placed in the data folder; the support zip is expected to include it
                // as logs/server.log.
                settings.setProperty( "log.file", dataFolder.resolve( "logs/server.log" ).toString() );
            }
            host = new PluginHost( settings );
            host.start( new DiagnosticsPlugin(), new StatisticsPlugin() );
        }
        return host.getPort();
    }

    /** Stops the host as the example host does at its end; the next call starts a new one on the same data folder. */
    static synchronized void stop() throws Exception {
        // Must follow a start; called with no running host, this throws because host is null.
        host.stop();
        host = null;
    }

    static HttpResponse<String> post( String path, String json ) throws Exception {
        return send( request( path ).POST( HttpRequest.BodyPublishers.ofString( json ) ) );
    }

    static HttpResponse<String> get( String path ) throws Exception {
        return send( request( path ).GET() );
    }

    private static HttpRequest.Builder request( String path ) throws Exception {
        String auth = Base64.getEncoder().encodeToString( "admin:x".getBytes( StandardCharsets.UTF_8 ) );
        // Calling port() here starts the host whenever none is running.
        return HttpRequest.newBuilder( URI.create( "http://localhost:" + port() + path ) ).header( "Authorization", "Basic " + auth );
    }

    private static HttpResponse<String> send( HttpRequest.Builder builder ) throws Exception {
        return CLIENT.send( builder.build(), HttpResponse.BodyHandlers.ofString() );
    }
}
