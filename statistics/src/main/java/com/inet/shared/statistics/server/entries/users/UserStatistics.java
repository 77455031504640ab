package com.inet.shared.statistics.server.entries.users;

import com.inet.authentication.LoginListener;
import com.inet.authentication.LoginProcessor;
import com.inet.http.servlet.SessionStore;
import com.inet.lib.json.Json;
import com.inet.shared.statistics.api.StatisticsMemory;
import com.inet.shared.statistics.server.entries.users.UserStatisticDetails.Entry;
import com.inet.usersandgroups.api.user.UserAccount;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.HttpSessionEvent;
import jakarta.servlet.http.HttpSessionListener;

/**
 * Statistics entry. Shows the number of logged in users.
 *
 */
public class UserStatistics extends StatisticsMemory implements LoginListener, HttpSessionListener {
    /**
     * Keyed by session id. Entries leave this map only on a next update, and only once they have a
     * logout time.
     */
    private LinkedHashMap<String, UserStatisticDetails.Entry> sessions = new LinkedHashMap<>();
    private boolean timeoutApplied = false; // true if the timeout was applied on all current open sessions
    /**
     * -45 marks that no session has been created yet, so the timeout is unknown.
     */
    private int maxInactiveInterval = -45;

    @Override
    public synchronized void userLoggedIn(@Nonnull UserAccount user, @Nonnull LoginProcessor loginProcessor) {
        HttpSession httpSession = SessionStore.getHttpSession();
        if (httpSession == null) {
            return;
        }
        Entry entry = sessions.get(httpSession.getId());
        if (entry != null) {
            entry.setUserId(loginProcessor.getUserAccountID());
            entry.setUsername(loginProcessor.getLoginID());
        }
    }

    /**
     * Closes stored sessions that have no logout time. Each gets its login time plus the session
     * timeout in seconds, for example a 10:00 login with 1800 s ends at 10:30. A non-positive
     * timeout uses the current time. Returns true if the timeout was applied.
     */
    private boolean applyLogoutTimes(LinkedHashMap<String, Entry> newSessions) {
        if (timeoutApplied) {
            return false; // all hanging logouts already solved
        }
        if (maxInactiveInterval == -45) {
            return false; // no session was created yet, so the timeout is unknown
        }
        for (Map.Entry<String, Entry> entry : newSessions.entrySet()) {
            // a live session keeps its entry open until it ends
            if (entry.getValue().getLogoutTime() == 0 && !sessions.containsKey(entry.getKey())) {
                entry.getValue().setLogoutTime(
                        (maxInactiveInterval <= 0) ? System.currentTimeMillis() : (entry.getValue().getLoginTime() + maxInactiveInterval * 1000));
            }
        }
        return true;
    }

    /**
     * Collect all detected sessions.
     *
     * @param currentValue The previous/current values. This list is not changed.
     * @param endUpdate true if this run is the last before server shutdown
     * @return contains the previous and the new detected sessions
     */
    public LinkedHashMap<String, Entry> collectSessions(LinkedHashMap<String, Entry> currentValue, boolean endUpdate, boolean nextUpdate) {
        LinkedHashMap<String, Entry> newSessions = currentValue == null ? new LinkedHashMap<>() : new LinkedHashMap<>(currentValue);
        synchronized (this) {
            // This runs on the stored copy before live sessions are merged in and skips the live
            // entries it shares. The flag is set only on a next update, so the step repeats until
            // then.
            if (applyLogoutTimes(newSessions) && nextUpdate) {
                timeoutApplied = true;
            }
            // Removing matching ids before putAll moves refreshed live entries to the end of the
            // insertion order. A plain putAll would keep their old position.
            newSessions
                    .entrySet()
                    .removeIf(entry -> sessions.containsKey(entry.getKey()));
            newSessions.putAll(sessions);
            if (nextUpdate) {
                // Closed sessions are now part of the returned value. Open ones stay so their
                // logout can still be recorded.
                sessions.entrySet().removeIf(entry -> entry.getValue().getLogoutTime() > 0);
            }
            if (endUpdate) {
                // end session-logoutTime == 0
                for (Map.Entry<String, Entry> entry : newSessions.entrySet()) {
                    if (entry.getValue().getLogoutTime() == 0) {
                        entry.getValue().setLogoutTime(System.currentTimeMillis());
                    }
                }
            }
            if (nextUpdate || endUpdate) {
                // remove old entries
                long minTime = System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 100); // 24 hours * 100
                // The cutoff is 100 days and is measured on login time. The whole map is scanned,
                // not only its oldest entries.
                newSessions.entrySet().removeIf(entry -> entry.getValue().getLoginTime() < minTime);
            }
        }
        return newSessions;
    }

    /**
     * Creates a list with the data of the json string.
     *
     * @param json the json data
     * @return entries with login- and logout times
     */
    public LinkedHashMap<String, Entry> parseSessions(String json) {
        // Accepts both the array form and the map form. In the array form each entry is keyed by
        // its session id, and for a duplicate id the later entry wins.
        if (json.startsWith("[")) { // data stored as a JSON array
            ArrayList<UserStatisticDetails.Entry> fromJson = (ArrayList<UserStatisticDetails.Entry>)new Json().fromJson(json, ArrayList.class, new Type[]{UserStatisticDetails.Entry.class});
            LinkedHashMap<String, UserStatisticDetails.Entry> result = new LinkedHashMap<>();
            fromJson.stream().forEach(v -> result.put(v.getSessionId(), v));
            return result;
        }
        return (LinkedHashMap<String, UserStatisticDetails.Entry>)new Json().fromJson(json, LinkedHashMap.class, new Type[]{String.class, UserStatisticDetails.Entry.class});
    }

    @Override
    public String getKey() {
        return "LoggedInUsers";
    }

    @Override
    public synchronized void sessionCreated(HttpSessionEvent se) {
        HttpSession session = se.getSession();
        // The timeout of the most recently created session is used for all closed-off sessions.
        this.maxInactiveInterval = session.getMaxInactiveInterval();
        String sessionId = session.getId();
        String remoteAddr = SessionStore.getRemoteAddr();
        sessions.put(sessionId, new Entry(sessionId, System.currentTimeMillis(), remoteAddr));
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent se) {
        String id = se.getSession().getId();
        synchronized (this) {
            Entry entry = sessions.get(id);
            if (entry != null) {
                entry.setLogoutTime(System.currentTimeMillis());
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Serializable fromJson(String json) {
        return parseSessions(json);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Serializable update(Serializable currentValue, boolean isLastUpdate, boolean isNextUpdate) {
        return collectSessions((LinkedHashMap<String, Entry>)currentValue, isLastUpdate, isNextUpdate);
    }
}
