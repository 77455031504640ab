/*
 * Streams a plain-text report of the server's live HTTP sessions and websocket or polling
 * connections straight into the servlet response, so generateDump does nothing and includeDump
 * does all the work. includeDump first snapshots both collections and builds a map from HTTP
 * session ID to the connections bound to that session. It then writes a header with counts, one
 * block per session (login data, stay-logged-in data, polling IDs, selected attributes, ages), one
 * block per connection, and finally the output of every SessionDump plugin. The two private
 * helpers write indented "name = value" lines and skip null values.
 */
package com.inet.shared.diagnostics.widgets.dump;

import com.inet.authentication.LoginProcessor;
import com.inet.authentication.LoginRoles;
import com.inet.authentication.base.LoginManager;
import com.inet.authentication.stayloggedin.StayLoggedInSession;
import com.inet.http.ExpandableHttpSessionListener;
import com.inet.http.websocket.WebSocketEventHandler;
import com.inet.http.websocket.WebsocketConnection;
import com.inet.id.GUID;
import com.inet.lib.io.UTF8StreamWriter;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.diagnostics.DiagnosticsPlugin;
import com.inet.shared.diagnostics.shared.DumpWidgetExtension;
import com.inet.shared.servlet.ServletUtils;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.websocket.Session;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Widget that generates a dump which list all http and web sockets sessions.
 */
public class SessionDumpWidget implements DumpWidgetExtension
{
    @Override
    public String getKey()
    {
        // Identifier of this dump; the title, description and button label below are looked up
        // under message keys with this same prefix.
        return "sessiondump";
    }

    @Override
    public String getTitle()
    {
        return DiagnosticsPlugin.MSG.getMsg( "sessiondump.title" );
    }

    @Override
    public String getDescription()
    {
        return DiagnosticsPlugin.MSG.getMsg( "sessiondump.desc" );
    }

    @Override
    public String getButtonLabel()
    {
        return DiagnosticsPlugin.MSG.getMsg( "sessiondump.button" );
    }

    @Override
    public void generateDump() throws IOException
    {
        // do nothing - download the dump directly from the browser
    }

    @Override
    public void includeDump( HttpServletResponse resp ) throws IOException
    {
        // Headers and status are set before the output stream is opened, because they can no
        // longer change once written output commits the response.
        resp.setCharacterEncoding( "UTF-8" );
        resp.setContentType( "text/plain; charset=utf-8" );
        ServletUtils.setContentDisposition( resp, "sessiondump.txt", false );
        resp.setStatus( HttpServletResponse.SC_OK );

        // Collect data
        long now = System.currentTimeMillis();

        // Both collections are copied into lists, so the counts in the header and the loops below
        // all work on the same snapshot even while sessions and sockets come and go during the
        // dump.
        List<WebsocketConnection> sockets = new ArrayList<>( WebSocketEventHandler.getInstance().getAllConnections() );
        List<HttpSession> sessions = new ArrayList<>( ExpandableHttpSessionListener.getActiveSessions() );

        // Collect relevant data - relation from Sessions -> sockets
        Map<String, List<WebsocketConnection>> sessionIDMap = new HashMap<>();
        // Groups connections by their HTTP session ID so each session block can find its polling
        // IDs with one map lookup instead of rescanning every socket. Connections without an
        // active session are left out of the map and appear only in the websocket section.
        for( WebsocketConnection ws : sockets )
        {
            HttpSession session = ws.getActiveHttpSession();
            if( session != null )
            {
                sessionIDMap.computeIfAbsent( session.getId(), s -> new ArrayList<>() ).add( ws );
            }
        }

        // The writer is closed only after all sections, including the plugin dumps at the end,
        // have been written.
        try (UTF8StreamWriter os = new UTF8StreamWriter( resp.getOutputStream() ))
        {
            // Output

            os.append( "Session Dump - " ).append( new Timestamp( now ).toString() );

            // These counts are of the snapshots taken above, not of the blocks written below,
            // which can be cut short.
            os.append( "\n\tSockets: " ).append( String.valueOf( sockets.size() ) );
            os.append( "\n\tSessions: " ).append( String.valueOf( sessions.size() ) );
            os.append( '\n' );

            // HttpSessions
            for( HttpSession session : sessions )
            {
                // HttpSession methods throw IllegalStateException on an invalidated session, so a
                // session invalidated after the snapshot ends its block early at that point and
                // the loop moves on to the next session instead of aborting the dump.
                try
                {
                    os.append( '\n' ).append( session.getId() );
                    LoginProcessor lp = LoginManager.getLoginProcessor( session );
                    if( lp != null )
                    {
                        // The account ID may be null, in which case String.valueOf prints "null"
                        // and the name lookup below is skipped.
                        GUID account = lp.getUserAccountID();
                        os.append( "\n\tsource = " ).append( lp.getLoginSource() ) //
                            .append( "\n\tlogin = " ).append( lp.getLoginID() ) //
                            .append( "\n\taccount = " ).append( String.valueOf( account ) );
                        if( account != null )
                        {
                            // The display name is written only when the user manager resolves the
                            // account.
                            UserAccount user = UserManager.getInstance().getUserAccount( account );
                            if( user != null )
                            {
                                os.append( "\n\tname = " ).append( user.getDisplayName() );
                            }
                        }
                        // Roles are listed only for login processors that also implement
                        // LoginRoles.
                        if( lp instanceof LoginRoles )
                        {
                            os.append( "\n\troles = " ).append( ((LoginRoles)lp).getRoles().toString() );
                        }
                    }
                    StayLoggedInSession sls = (StayLoggedInSession)session.getAttribute( StayLoggedInSession.class.getName() );
                    if( sls != null )
                    {
                        appendValue( "Stay logged in provider", sls.getProvider(), os );
                        appendValue( "Stay logged in last use", new Timestamp( sls.getLastUse() ), os );
                    }
                    // Null when no connection is bound to this session ID; otherwise one "Polling
                    // ID" line is written per connection.
                    List<WebsocketConnection> list = sessionIDMap.get( session.getId() );
                    if( list != null )
                    {
                        for( WebsocketConnection wsc : list )
                        {
                            appendValue( "Polling ID", wsc.getPollingID(), os );
                        }
                    }
                    appendSessionAttribute( "user-agent", session, os );
                    appendSessionAttribute( "RemoteAddr", session, os );
                    appendSessionAttribute( Locale.class.getName(), session, os );
                    // The time zone is written only when the attribute really is a TimeZone, and
                    // then by its ID.
                    Object timezone = session.getAttribute( TimeZone.class.getName() );
                    if( timezone instanceof TimeZone )
                    {
                        appendValue( TimeZone.class.getName(), ((TimeZone)timezone).getID(), os );
                    }
                    // Ages are measured from the single `now` taken at the start, so every session
                    // uses the same reference instant. For example, a session created 60000 ms
                    // before `now` prints "creation time = 60000 ms", followed by the absolute
                    // timestamp under the same label.
                    appendValue( "creation time", (now - session.getCreationTime()) + " ms", os );
                    appendValue( "access time", (now - session.getLastAccessedTime()) + " ms", os );
                    appendValue( "creation time", new Timestamp( session.getCreationTime() ), os );
                    appendValue( "access time", new Timestamp( session.getLastAccessedTime() ), os );
                }
                catch( IllegalStateException e )
                {
                    // ignore
                }
            }

            // WebSockets
            os.append( '\n' );
            for( WebsocketConnection ws : sockets )
            {
                // A connection without a websocket Session is written as "poll" rather than as
                // "ws:" with an ID.
                Session socket = ws.getSession();
                if( socket != null )
                {
                    os.append( "\nws:" ).append( socket.getId() );
                    String queryString = socket.getQueryString();
                    // The URL is rebuilt from the request URI, with "?" and the query string
                    // appended only when a query string exists.
                    appendValue( "URL", socket.getRequestURI() + (queryString != null ? ("?" + queryString) : ""), os );
                }
                else
                {
                    os.append( "\npoll" );
                }
                HttpSession session = ws.getActiveHttpSession();
                // "-" marks a connection that has no active HTTP session.
                appendValue( "Http Session", session != null ? session.getId() : "-", os );
                appendValue( "Polling ID", ws.getPollingID(), os );
            }

            // additional dumps from the plugins
            List<SessionDump> list = ServerPluginManager.getInstance().get( SessionDump.class );
            // Plugin dumps are appended in the order the plugin manager returns them, into the
            // same writer before it is closed.
            for( SessionDump sd : list )
            {
                sd.dump( os );
            }
        }
    }

    /**
     * Writes the session attribute stored under the given name using its toString, or nothing when
     * it is absent. It can throw IllegalStateException for an invalidated session, and the
     * caller's try block handles that.
     */
    private static void appendSessionAttribute( @Nonnull String name, @Nonnull HttpSession session, @Nonnull UTF8StreamWriter os )
            throws IOException
    {
        Object value = session.getAttribute( name );
        if( value != null )
        {
            os.append( "\n\t" ).append( name ).append( " = " ).append( value.toString() );
        }
    }

    /**
     * A null value writes nothing, so optional fields simply produce no line.
     */
    private static void appendValue( @Nonnull String name, @Nullable Object value, @Nonnull UTF8StreamWriter os )
            throws IOException
    {
        if( value != null )
        {
            os.append( "\n\t" ).append( name ).append( " = " ).append( value.toString() );
        }
    }

}
