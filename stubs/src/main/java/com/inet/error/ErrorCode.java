// Stand-in for the host server's API: error utilities.
package com.inet.error;

public class ErrorCode {
    /** Rethrows t unchanged, checked or not. */
    public static RuntimeException throwAny( Throwable t ) {
        throw ErrorCode.<RuntimeException>sneaky( t );
    }

    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> T sneaky( Throwable t ) throws T {
        throw (T)t;
    }
}
