/*
 * Tests SupportDataZipBuilder and the input checks of SendSupportEmailMethod. zipPartPerKey sets
 * up a temporary data folder and log file, plus a mail password and license key. It writes one log
 * line and one system event. It then builds one zip per key and collects every entry as
 * "key:entryName" with its text in a sorted map. mailRequestChecked gives the method a proxy
 * response that records the status. Each bad request must fail with an IOException carrying a
 * fixed message.
 */
package com.inet.shared.diagnostics.widgets.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.inet.config.ConfigurationManager;
import com.inet.logging.EventLog;
import com.inet.shared.diagnostics.widgets.sampler.CpuSamplerSupportData;
import com.inet.shared.diagnostics.widgets.sampler.CpuSamplerWidget;
import com.inet.shared.diagnostics.widgets.support.model.SendSupportEmailRequest;

import jakarta.servlet.http.HttpServletResponse;

/**
 * The support zip holds one part per key, with secrets masked; the e-mail request is checked before anything is sent.
 */
public class SupportDataTest {

    @Test
    public void zipPartPerKey( @TempDir( cleanup = CleanupMode.NEVER ) Path data ) throws Exception {
        Path log = data.resolve( "logs/server.log" );
        Files.createDirectories( log.getParent() );
        Files.writeString( log, "[Test,INFO,2026-01-01 10:00:00.000,main] hello\n" );
        Properties settings = new Properties();
        settings.setProperty( "data.folder", data.toString() );
        settings.setProperty( "log.file", log.toString() );
        // The two secret values are later searched for in the configuration part, where neither
        // may appear.
        settings.setProperty( "mail.password", "geheim" );
        settings.setProperty( "licensekey", "KEY-123" );
        ConfigurationManager.load( settings );
        // One event is written so that the eventlogs part has a system log with at least this row.
        EventLog.write( "system", null, "", "ServerStarted", "started", "" );

        // A TreeMap keeps the keys sorted, so they can be compared with a fixed list below.
        Map<String, String> zip = new TreeMap<>();
        for( String key : List.of( "general", "logs", "configuration", "eventlogs", "cpusampler" ) ) {
            // Each zip is asked for a single key. The CPU sampler data source goes in the second
            // list, and the third argument is null.
            File file = new SupportDataZipBuilder().createZip( List.of( key ), List.of( new CpuSamplerSupportData( new CpuSamplerWidget() ) ), null );
            try( ZipFile zipFile = new ZipFile( file ) ) {
                for( ZipEntry entry : zipFile.stream().toList() ) {
                    zip.put( key + ":" + entry.getName(), new String( zipFile.getInputStream( entry ).readAllBytes(), StandardCharsets.UTF_8 ) );
                }
            } finally {
                // The zip is deleted in finally, so it is removed even when reading an entry
                // fails.
                file.delete();
            }
        }
        // Every zip holds general-info.txt, whatever the key. Each key adds only its own part, and
        // the CPU sampler part sits under extensions/.
        assertEquals( List.of( "configuration:configuration.properties", "configuration:general-info.txt", "cpusampler:extensions/cpusampler.json",
                               "cpusampler:general-info.txt", "eventlogs:event-logs/system.csv", "eventlogs:general-info.txt", "general:general-info.txt",
                               "logs:general-info.txt", "logs:logs/server.log" ), List.copyOf( zip.keySet() ) );
        assertTrue( zip.get( "logs:logs/server.log" ).contains( "hello" ) );
        assertTrue( zip.get( "eventlogs:event-logs/system.csv" ).contains( "ServerStarted" ) );
        // No sampling ran in this test, so the exported call tree is empty.
        assertTrue( zip.get( "cpusampler:extensions/cpusampler.json" ).contains( "\"callTree\":[]" ) );
        String config = zip.get( "configuration:configuration.properties" );
        // The mail password is written as the mask, while non-secret keys such as log.file still
        // appear with a value.
        assertTrue( config.contains( "mail.password=***MASKED***" ) && config.contains( "log.file=" ), config );
        assertFalse( config.contains( "geheim" ) || config.contains( "KEY-123" ), config );
    }

    @Test
    public void mailRequestChecked() {
        AtomicInteger status = new AtomicInteger();
        HttpServletResponse resp = (HttpServletResponse)Proxy.newProxyInstance( getClass().getClassLoader(), new Class<?>[] { HttpServletResponse.class }, ( p, m, a ) -> {
            if( m.getName().equals( "setStatus" ) ) {
                status.set( (Integer)a[0] );
            }
            return null;
        } );
        SendSupportEmailMethod method = new SendSupportEmailMethod();
        // A sender of a single blank counts as missing, not as a bad format.
        assertEquals( "Sender email address is required",
                      assertThrows( IOException.class, () -> method.invoke( null, resp, new SendSupportEmailRequest( null, " ", "broken", null ) ) ).getMessage() );
        // Status 400 is set on the response before the exception is thrown.
        assertEquals( 400, status.get() );
        assertEquals( "Invalid email address format",
                      assertThrows( IOException.class, () -> method.invoke( null, resp, new SendSupportEmailRequest( null, "user.example.org", "broken", null ) ) ).getMessage() );
        assertEquals( "Problem description is required",
                      assertThrows( IOException.class, () -> method.invoke( null, resp, new SendSupportEmailRequest( null, "user@example.org", "", null ) ) ).getMessage() );
    }
}
