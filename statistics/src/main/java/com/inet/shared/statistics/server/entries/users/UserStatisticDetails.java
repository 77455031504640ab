package com.inet.shared.statistics.server.entries.users;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

import java.io.Serializable;

/**
 * Details of the users which are or have been logged in
 *
 */
public class UserStatisticDetails
{

    /**
     * A details entry for a single logged in user
     */
    @JsonData
    public static class Entry implements Serializable
    {

        /**
         * Key of this entry in the statistic's maps; one entry is kept per HTTP session.
         */
        private String sessionId;

        /**
         * Stays "Anonymous" when no login is recorded; the charts show it when userId is null or
         * the account is gone.
         */
        private String username = "Anonymous";

        private GUID userId;

        /**
         * Milliseconds since the epoch, set when the HTTP session is created rather than at the
         * login itself.
         */
        private long loginTime;

        /**
         * 0 marks a session that is still open; any value above 0 is treated as ended.
         */
        private long logoutTime;

        private String host;

        /**
         * Default constructor
         */
        public Entry()
        {
        }

        /**
         * @param sessionId the id of the session
         * @param loginTime the time of the login, in milli seconds
         * @param host the address of the client
         */
        public Entry( String sessionId, long loginTime, String host )
        {
            // userId stays null and username keeps its default until userLoggedIn fills them in.
            this.sessionId = sessionId;
            this.loginTime = loginTime;
            setHost( host );
        }

        /**
         * @return the userId
         */
        public GUID getUserId()
        {
            return userId;
        }

        /**
         * @param userId the userId to set
         */
        public void setUserId( GUID userId )
        {
            this.userId = userId;
        }

        /**
         * @return the username
         */
        public String getUsername()
        {
            return username;
        }

        /**
         * @param username the username to set
         */
        public void setUsername( String username )
        {
            this.username = username;
        }

        /**
         * @return the sessionId
         */
        public String getSessionId()
        {
            return sessionId;
        }

        /**
         * Set the logout time for the user
         * 
         * @param logoutTime the logoutTime to set
         */
        public void setLogoutTime( long logoutTime )
        {
            this.logoutTime = logoutTime;
        }

        /**
         * Get the login time.
         * 
         * @return the time the user has been logged in, in milli seconds
         */
        public long getLoginTime()
        {
            return loginTime;
        }

        /**
         * Get the logout time
         * 
         * @return the time the user has been logged out, in milli seconds or <b>0</b> if the user is still logged
         *         in
         */
        public long getLogoutTime()
        {
            return logoutTime;
        }

        /**
         * Get the address of the client
         * 
         * @return the host
         */
        public String getHost()
        {
            return host;
        }

        /**
         * @param host the host to set
         */
        public void setHost( String host )
        {
            this.host = host;
        }

    }

}
