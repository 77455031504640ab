// Stand-in for the host server's API: the current user lacks a permission (the host answers 403).
package com.inet.authentication;

public class AccessForbiddenException extends RuntimeException {
    public AccessForbiddenException() {
        super( "Access forbidden" );
    }
}
