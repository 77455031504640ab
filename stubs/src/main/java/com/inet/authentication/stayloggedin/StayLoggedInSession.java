// Stand-in for the host server's API: "stay logged in" state of a session (the stand-in never creates one).
package com.inet.authentication.stayloggedin;

public class StayLoggedInSession {
    private final String provider;
    private final long lastUse;

    public StayLoggedInSession( String provider, long lastUse ) {
        this.provider = provider;
        this.lastUse = lastUse;
    }

    public String getProvider() {
        return provider;
    }

    public long getLastUse() {
        return lastUse;
    }
}
