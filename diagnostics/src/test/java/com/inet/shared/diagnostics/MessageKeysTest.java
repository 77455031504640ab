/*
 * Scans the main Java sources for MSG.getMsg calls with a literal key, picks one of two resource
 * bundles for each call, and collects every key that bundle lacks. It then adds keys the code
 * builds at runtime from names, which a literal scan cannot see. The test passes only if the
 * collected list is empty and enough lookups were found.
 */
package com.inet.shared.diagnostics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Every message key the Java code looks up with a literal, and the keys it builds from names, exist in the bundles.
 */
public class MessageKeysTest {

    /**
     * Group 1 is an optional qualifier such as WidgetsUtils, and group 2 is the key. The
     * lookbehind rejects a match right after a word character or dot, so names like fooMSG or
     * longer dotted chains are skipped. The lookahead skips a literal followed by +, as in
     * getMsg("prefix." + name), because the full key is built at runtime.
     */
    private static final Pattern LOOKUP = Pattern.compile( "(?<![\\w.])(?:(\\w+)\\s*\\.\\s*)?MSG\\s*\\.\\s*getMsg\\s*\\(\\s*\"([^\"]+)\"(?!\\s*\\+)" );

    @Test
    public void keysExist() throws Exception {
        // Each owner name is either the qualifier from group 1 or a default. Locale.ROOT loads the
        // base bundle. An owner missing from this map gives a null bundle, so that lookup is
        // counted but never checked.
        Map<String, ResourceBundle> bundles = Map.of( //
            "DiagnosticsPlugin", ResourceBundle.getBundle( "com.inet.shared.diagnostics.server.i18n.diagnostics", Locale.ROOT ), //
            "DashboardWidgetBase", ResourceBundle.getBundle( "com.inet.shared.diagnostics.dashboard.i18n.dashboard", Locale.ROOT ) );
        List<String> missing = new ArrayList<>();
        int count = 0;
        // The path is relative to the working directory, so the test expects to run from the
        // module folder.
        for( String root : new String[] { "src/main/java" } ) {
            try( Stream<Path> files = Files.walk( Path.of( root ) ) ) {
                // The method-reference cast turns the stream into an Iterable for the for-each
                // loop, and try-with-resources closes the walk.
                for( Path file : (Iterable<Path>)files.filter( f -> f.toString().endsWith( ".java" ) )::iterator ) {
                    Matcher m = LOOKUP.matcher( Files.readString( file ) );
                    while( m.find() ) {
                        // unqualified MSG is the dashboard bundle inside the dashboard package; WidgetsUtils.MSG is the host's
                        String owner = m.group( 1 ) != null ? m.group( 1 ) : file.toString().contains( "dashboard" ) ? "DashboardWidgetBase" : "DiagnosticsPlugin";
                        ResourceBundle bundle = bundles.get( owner );
                        count++;
                        if( bundle != null && !bundle.containsKey( m.group( 2 ) ) ) {
                            missing.add( file.getFileName() + ": " + m.group( 2 ) );
                        }
                    }
                }
            }
        }
        // If the working directory is wrong, no files are found and the test fails here instead of
        // passing with an empty missing list.
        assertTrue( count > 40, "lookups found: " + count );
        // keys built from extension names
        for( String name : new String[] { "persistence", "workingdirectory", "cache" } ) {
            if( !bundles.get( "DiagnosticsPlugin" ).containsKey( "taskplanner.freediskspace.type.diskspace." + name ) ) {
                missing.add( "taskplanner.freediskspace.type.diskspace." + name );
            }
        }
        for( String key : new String[] { "errorlog.name", "errorlog.description", "threadcpu.name", "threadcpu.description" } ) {
            if( !bundles.get( "DashboardWidgetBase" ).containsKey( key ) ) {
                missing.add( key );
            }
        }
        // Comparing against an empty list puts every missing key into the failure message.
        assertEquals( List.of(), missing );
    }
}
