/*
 * Checks through the example host that getWidgetList returns the diagnostics widgets in exactly
 * this order. The widget key of each list entry is compared, with "overview" first and "support"
 * last.
 */
package com.inet.shared.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

/**
 * End-to-end jobs of the diagnostics plug-in through the example host.
 */
class DiagnosticsTest {

    @Test
    void widgetListInSortOrder() throws Exception {
        // An empty JSON object is enough as the request body.
        HttpResponse<String> resp = TestHost.post( "/diagnostics/getWidgetList", "{}" );
        assertEquals( 200, resp.statusCode(), resp.body() );
        List<?> widgets = (List<?>)new Gson().fromJson( resp.body(), Map.class ).get( "list" );
        List<?> keys = widgets.stream().map( w -> ((Map<?, ?>)w).get( "widgetKey" ) ).toList();
        // Both the set of keys and their order must match.
        assertEquals( List.of( "overview", "information", "logging", "jobs", "cpusampler", "webservererror", "heapdump", "benchmark", "support" ), keys );
    }
}
