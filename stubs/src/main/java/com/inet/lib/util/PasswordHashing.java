// Stand-in for the host server's API: salted password hashing (PBKDF2).
package com.inet.lib.util;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PasswordHashing {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** @return "salt:hash", both Base64, of PBKDF2WithHmacSHA256 with 1000 iterations */
    public static String hash( char[] password ) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes( salt );
        try {
            byte[] hash = SecretKeyFactory.getInstance( "PBKDF2WithHmacSHA256" ).generateSecret( new PBEKeySpec( password, salt, 1000, 256 ) ).getEncoded();
            return Base64.getEncoder().encodeToString( salt ) + ":" + Base64.getEncoder().encodeToString( hash );
        } catch( GeneralSecurityException e ) {
            throw new IllegalStateException( e );
        }
    }
}
