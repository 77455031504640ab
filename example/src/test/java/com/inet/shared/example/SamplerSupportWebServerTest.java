/*
 * Exercises the CPU sampler, the support-data download and mail, and web server error counting
 * through TestHost. The sampler case starts sampling, creates server work with repeated requests,
 * then stops and exports. The support cases fetch the zip as bytes with their own client, and the
 * mail case runs a GreenMail SMTP server that the host configuration is pointed at for the
 * duration of the case and then restored. entries lists zip entry names for both the download and
 * the mail attachment.
 */
package com.inet.shared.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.inet.config.ConfigurationManager;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

/**
 * End-to-end jobs of the CPU sampler, contact support and web-server-error widgets.
 */
class SamplerSupportWebServerTest {

    @Test
    void samplerFindsHotSpotsAndExportsCallTree() throws Exception {
        // The literal "null" is the JSON body; the answer reports the sampler as running.
        assertTrue( TestHost.post( "/diagnostics/startCpuSampler", "null" ).body().contains( "\"running\":true" ) );
        // Eight rounds of requests with 100 ms pauses give the sampler about 0.8 s of server work
        // to catch.
        for( int i = 0; i < 8; i++ ) {
            TestHost.get( "/diagnostics/" );
            TestHost.post( "/diagnostics/getWidgetDetail", "{\"widgetKey\":\"cpusampler\"}" );
            Thread.sleep( 100 );
        }
        Map<?, ?> stopped = new Gson().fromJson( TestHost.post( "/diagnostics/stopCpuSampler", "{}" ).body(), Map.class );
        assertEquals( false, stopped.get( "running" ) );
        List<?> entries = (List<?>)stopped.get( "entries" );
        // At least one sampled method must belong to the host's own packages or to Jetty; the
        // message shows all entries when none does.
        assertTrue( entries.stream().map( e -> (String)((Map<?, ?>)e).get( "method" ) ).anyMatch( m -> m.startsWith( "com.inet." ) || m.startsWith( "org.eclipse.jetty." ) ), entries.toString() );
        HttpResponse<String> export = TestHost.get( "/diagnostics/cpuSamplerExport" );
        // Only the part of the file name after "cpusampler-" may vary.
        assertTrue( export.headers().firstValue( "Content-Disposition" ).orElse( "" ).matches( "attachment;filename=\"cpusampler-.*\\.json\"" ) );
        assertTrue( !((List<?>)new Gson().fromJson( export.body(), Map.class ).get( "callTree" )).isEmpty() );
    }

    @Test
    void supportZipHoldsEachPart() throws Exception {
        Map<?, ?> config = new Gson().fromJson( TestHost.post( "/diagnostics/getSupportConfig", "{}" ).body(), Map.class );
        assertEquals( "support@localhost", config.get( "supportEmail" ) );
        assertEquals( true, config.get( "logFilesAvailable" ) );
        // TestHost returns String bodies, but a zip needs raw bytes, so a separate client sends
        // the same admin Basic auth; each keys parameter selects one part of the support data.
        HttpResponse<byte[]> zip = HttpClient.newHttpClient().send( HttpRequest.newBuilder( URI.create( "http://localhost:" + TestHost.port()
                        + "/diagnostics/downloadSupportData?keys=general&keys=logs&keys=configuration&keys=eventlogs&keys=cpusampler" ) )
                        .header( "Authorization", "Basic " + Base64.getEncoder().encodeToString( "admin:x".getBytes( StandardCharsets.UTF_8 ) ) ).build(),
                        HttpResponse.BodyHandlers.ofByteArray() );
        assertEquals( 200, zip.statusCode() );
        List<String> names = entries( new ByteArrayInputStream( zip.body() ) );
        // Each selected key must produce its named entry in the zip.
        for( String part : List.of( "general-info.txt", "logs/server.log", "configuration.properties", "event-logs/system.csv", "extensions/cpusampler.json" ) ) {
            assertTrue( names.contains( part ), part + " in " + names );
        }
    }

    @Test
    void supportMailWithZipAttached() throws Exception {
        // Port 0 lets GreenMail pick a free port, which is read back below for the mail settings.
        GreenMail smtp = new GreenMail( new ServerSetup( 0, "localhost", ServerSetup.PROTOCOL_SMTP ) );
        smtp.start();
        // The current settings are kept so the finally block can reload them even when an
        // assertion fails.
        Properties settings = ConfigurationManager.getInstance().getCurrent().getProperties();
        try {
            Properties mail = new Properties();
            // Only the copy gets the SMTP port, so the restore below reloads the untouched
            // original.
            mail.putAll( settings );
            mail.setProperty( "mail.smtpport", String.valueOf( smtp.getSmtp().getPort() ) );
            ConfigurationManager.load( mail );
            // A request with only a problem description, lacking data keys and sender address, is
            // rejected with 400.
            HttpResponse<String> missing = TestHost.post( "/diagnostics/sendSupportEmail", "{\"problemDescription\":\"slow\"}" );
            assertEquals( 400, missing.statusCode(), missing.body() );
            HttpResponse<String> sent = TestHost.post( "/diagnostics/sendSupportEmail",
                                                       "{\"selectedDataKeys\":[\"general\",\"logs\"],\"senderEmail\":\"user@example.org\",\"problemDescription\":\"slow\"}" );
            assertEquals( 200, sent.statusCode(), sent.body() );
            // Waits up to 5 s for exactly one incoming mail.
            assertTrue( smtp.waitForIncomingEmail( 5000, 1 ) );
            MimeMessage message = smtp.getReceivedMessages()[0];
            // The mail goes to the supportEmail that getSupportConfig reported, and the sender's
            // address becomes Reply-To.
            assertEquals( "support@localhost", message.getAllRecipients()[0].toString() );
            assertEquals( "user@example.org", message.getHeader( "Reply-To" )[0] );
            // Part 0 is the text holding the description and part 1 is the zip attachment with the
            // selected logs.
            Multipart parts = (Multipart)message.getContent();
            assertTrue( ((String)parts.getBodyPart( 0 ).getContent()).contains( "slow" ) );
            assertTrue( parts.getBodyPart( 1 ).getFileName().endsWith( ".zip" ) );
            assertTrue( entries( parts.getBodyPart( 1 ).getInputStream() ).contains( "logs/server.log" ) );
        } finally {
            ConfigurationManager.load( settings );
            smtp.stop();
        }
    }

    @Test
    void unknownPathsCountAsWebServerErrors() throws Exception {
        String detail = "{\"widgetKey\":\"webservererror\"}";
        // Reading the count first keeps the check independent of 404s caused by other cases; for
        // example, before 3 means after must be 5.
        double before = today( TestHost.post( "/diagnostics/getWidgetDetail", detail ).body() );
        assertEquals( 404, TestHost.get( "/no/such/page?x=1" ).statusCode() );
        assertEquals( 404, TestHost.get( "/no/such/page2" ).statusCode() );
        String after = TestHost.post( "/diagnostics/getWidgetDetail", detail ).body();
        assertEquals( before + 2, today( after ), after );
        // The first of latestEvents is the later request, page2, so the newest event comes first.
        Map<?, ?> latest = (Map<?, ?>)((List<?>)new Gson().fromJson( after, Map.class ).get( "latestEvents" )).get( 0 );
        assertEquals( "/no/such/page2", latest.get( "path" ) );
        assertEquals( "404", latest.get( "status" ) );
    }

    private static double today( String details ) {
        // The count arrives as a Double; a missing overview or count fails with an exception.
        return (Double)((Map<?, ?>)new Gson().fromJson( details, Map.class ).get( "overview" )).get( "webserver.error.today" );
    }

    /**
     * Collects entry names in stream order; try-with-resources closes the stream, including the
     * mail attachment's stream.
     */
    private static List<String> entries( InputStream zip ) throws Exception {
        List<String> names = new ArrayList<>();
        try( ZipInputStream in = new ZipInputStream( zip ) ) {
            for( ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add( entry.getName() );
            }
        }
        return names;
    }
}
