// Stand-in for the host server's API: the user accounts (created at first sign-in) and the user signed in on this thread.
package com.inet.usersandgroups.api.user;

import com.inet.id.GUID;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private static final ThreadLocal<UserAccount> CURRENT = new ThreadLocal<>();

    private final Map<GUID, UserAccount> accounts = new ConcurrentHashMap<>();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public UserAccount getUserAccount( GUID id ) {
        return id == null ? null : accounts.get( id );
    }

    /** @return the account with this name, null when there is none */
    public UserAccount getUserAccountByName( String name ) {
        return accounts.values().stream().filter( a -> a.getDisplayName().equals( name ) ).findFirst().orElse( null );
    }

    public UserAccount createUserAccount( String name ) {
        // the id follows from the name, so an account keeps its id across restarts like a stored one
        UserAccount account = new UserAccount( GUID.valueOf( UUID.nameUUIDFromBytes( name.getBytes( StandardCharsets.UTF_8 ) ).toString() ), name );
        accounts.put( account.getID(), account );
        return account;
    }

    /** @return the user signed in on this thread, or null */
    public static UserAccount getCurrentUser() {
        return CURRENT.get();
    }

    public static void setCurrentUser( UserAccount user ) {
        if( user == null ) {
            CURRENT.remove();
        } else {
            CURRENT.set( user );
        }
    }
}
