// Stand-in for the host server's API: the time zone of the client of the current request.
package com.inet.http.servlet;

import java.util.TimeZone;

public class ClientTimezone {
    private static final ThreadLocal<TimeZone> ZONE = new ThreadLocal<>();

    public static TimeZone getTimeZone() {
        TimeZone zone = ZONE.get();
        return zone != null ? zone : TimeZone.getDefault();
    }

    public static void setTimeZone( TimeZone zone ) {
        if( zone == null ) {
            ZONE.remove();
        } else {
            ZONE.set( zone );
        }
    }
}
