package com.inet.shared.statistics.server.embeddingapi;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.inet.authentication.AccessForbiddenException;

/**
 * Nothing is served without the statistics permission, whatever the path.
 */
public class EmbeddedStatisticsServletTest {

    @Test
    public void forbiddenWithoutPermission() {
        assertThrows( AccessForbiddenException.class, () -> new EmbeddedStatisticsServlet().service( null, null ) );
    }
}
