// Stand-in for the host server's API: string helpers.
package com.inet.lib.util;

public class StringFunctions {
    public static boolean isEmpty( String s ) {
        return s == null || s.isEmpty();
    }

    /** Escapes &, <, >, " and ' for HTML. */
    public static String encodeHTML( String s ) {
        if( s == null ) {
            return null;
        }
        StringBuilder out = new StringBuilder( s.length() );
        for( char c : s.toCharArray() ) {
            switch( c ) {
                case '&' -> out.append( "&amp;" );
                case '<' -> out.append( "&lt;" );
                case '>' -> out.append( "&gt;" );
                case '"' -> out.append( "&quot;" );
                case '\'' -> out.append( "&#39;" );
                default -> out.append( c );
            }
        }
        return out.toString();
    }
}
