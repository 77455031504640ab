package com.inet.shared.example;

import com.inet.plugin.CoreServerPlugin;
import com.inet.plugin.PluginHost;
import com.inet.shared.diagnostics.DiagnosticsPlugin;
import com.inet.shared.statistics.StatisticsPlugin;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Does the host's part: starts the diagnostics and statistics plug-ins in the host stand-in and serves them over HTTP.
 * Settings: the file named by the system property "host.settings", else host.properties or example/host.properties.
 */
public class ExampleHost {

    public static void main( String[] args ) throws Exception {
        String named = System.getProperty( "host.settings" );
        Path file = Path.of( named != null ? named : Files.exists( Path.of( "host.properties" ) ) ? "host.properties" : "example/host.properties" ).toAbsolutePath();
        Properties settings = new Properties();
        try( InputStream in = Files.newInputStream( file ) ) {
            settings.load( in );
        }
        // relative paths of the settings are relative to the folder of the settings file
        for( String key : new String[] { "data.folder", "log.file" } ) {
            String value = settings.getProperty( key );
            if( value != null && !Path.of( value ).isAbsolute() ) {
                settings.setProperty( key, file.getParent().resolve( value ).normalize().toString() );
            }
        }
        CoreServerPlugin.Start.setArgs( args );
        PluginHost host = new PluginHost( settings );
        host.start( new DiagnosticsPlugin(), new StatisticsPlugin() );
        Runtime.getRuntime().addShutdownHook( new Thread( () -> {
            try {
                host.stop();
            } catch( Exception e ) {
                e.printStackTrace();
            }
        } ) );
        System.out.println( "Serving http://localhost:" + host.getPort() + "/ (sign in with any name)" );
    }
}
