// Stand-in for the host server's API: globally unique id, a value object with a string form.
package com.inet.id;

import java.io.Serializable;
import java.util.UUID;

public final class GUID implements Serializable {
    private final UUID id;

    private GUID( UUID id ) {
        this.id = id;
    }

    /** @return null for null or a blank string; @throws NumberFormatException for a malformed string */
    public static GUID valueOf( String s ) {
        if( s == null || s.isBlank() ) {
            return null;
        }
        try {
            return new GUID( UUID.fromString( s.trim() ) );
        } catch( IllegalArgumentException e ) {
            throw new NumberFormatException( e.getMessage() );
        }
    }

    public static GUID generateNew() {
        return new GUID( UUID.randomUUID() );
    }

    @Override
    public String toString() {
        return id.toString();
    }

    @Override
    public boolean equals( Object o ) {
        return o instanceof GUID g && g.id.equals( id );
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
