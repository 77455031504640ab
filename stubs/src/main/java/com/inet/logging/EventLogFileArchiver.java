// Stand-in for the host server's API: reads event-log CSV data (RFC 4180).
package com.inet.logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventLogFileArchiver {
    /** @return the rows of the CSV stream; the stream is read to its end but not closed */
    public static Iterator<String[]> getEvents( InputStream csv ) {
        try {
            return parse( new String( csv.readAllBytes(), StandardCharsets.UTF_8 ) ).iterator();
        } catch( IOException e ) {
            throw new UncheckedIOException( e );
        }
    }

    static List<String[]> parse( String text ) {
        List<String[]> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false, any = false;
        int i = text.startsWith( "\uFEFF" ) ? 1 : 0;
        for( ; i < text.length(); i++ ) {
            char c = text.charAt( i );
            if( quoted ) {
                if( c != '"' ) {
                    field.append( c );
                } else if( i + 1 < text.length() && text.charAt( i + 1 ) == '"' ) {
                    field.append( '"' );
                    i++;
                } else {
                    quoted = false;
                }
            } else if( c == '"' ) {
                quoted = any = true;
            } else if( c == ',' ) {
                row.add( field.toString() );
                field.setLength( 0 );
                any = true;
            } else if( c == '\n' || c == '\r' ) {
                if( c == '\r' && i + 1 < text.length() && text.charAt( i + 1 ) == '\n' ) {
                    i++;
                }
                if( any || field.length() > 0 ) {
                    row.add( field.toString() );
                    rows.add( row.toArray( new String[0] ) );
                }
                row.clear();
                field.setLength( 0 );
                any = false;
            } else {
                field.append( c );
            }
        }
        if( any || field.length() > 0 ) {
            row.add( field.toString() );
            rows.add( row.toArray( new String[0] ) );
        }
        return rows;
    }

    /** @return one CSV line (RFC 4180 quoting, "\n" line end) of the row, padded or cut to columnCount when >= 0 */
    static String format( String[] row, int columnCount ) {
        int count = columnCount < 0 ? row.length : columnCount;
        StringBuilder line = new StringBuilder();
        for( int i = 0; i < count; i++ ) {
            String value = i < row.length && row[i] != null ? row[i] : "";
            if( i > 0 ) {
                line.append( ',' );
            }
            if( value.matches( "(?s).*[\",\r\n].*" ) ) {
                line.append( '"' ).append( value.replace( "\"", "\"\"" ) ).append( '"' );
            } else {
                line.append( value );
            }
        }
        return line.append( '\n' ).toString();
    }
}
