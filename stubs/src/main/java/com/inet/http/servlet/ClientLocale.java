// Stand-in for the host server's API: the locale of the client of the current request.
package com.inet.http.servlet;

import java.util.Locale;

public class ClientLocale {
    private static final ThreadLocal<Locale> LOCALE = new ThreadLocal<>();

    public static Locale getThreadLocale() {
        Locale locale = LOCALE.get();
        return locale != null ? locale : Locale.getDefault();
    }

    public static void setThreadLocale( Locale locale ) {
        if( locale == null ) {
            LOCALE.remove();
        } else {
            LOCALE.set( locale );
        }
    }
}
