// Stand-in for the host server's API: the host's web server servlet. Signs in, sets the per-request state and routes.
package com.inet.http;

import com.inet.authentication.AccessForbiddenException;
import com.inet.authentication.LoginListener;
import com.inet.authentication.LoginProcessor;
import com.inet.authentication.base.LoginManager;
import com.inet.dashboard.server.DashboardServlet;
import com.inet.file.FileCombiner;
import com.inet.file.JavaScriptModule;
import com.inet.http.servlet.ClientLocale;
import com.inet.http.servlet.ClientTimezone;
import com.inet.http.servlet.SessionStore;
import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.logging.EventLog;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.IModule;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.taskplanner.server.TaskPlannerServlet;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.HttpSessionEvent;
import jakarta.servlet.http.HttpSessionListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PluginDispatcher extends HttpServlet {
    static final Logger LOG = LogManager.getLogger( "WebServer" );

    private final Set<PluginServlet> initialized = ConcurrentHashMap.newKeySet();
    private final Map<String, HttpServlet> hostServlets = new ConcurrentHashMap<>();

    @Override
    public void init() throws ServletException {
        hostServlets.put( "/taskplanner", new TaskPlannerServlet() );
        hostServlets.put( "/dashboard", new DashboardServlet() );
        for( HttpServlet servlet : hostServlets.values() ) {
            servlet.init( getServletConfig() );
        }
    }

    @Override
    public void destroy() {
        hostServlets.values().forEach( HttpServlet::destroy );
        initialized.forEach( PluginServlet::destroy );
    }

    @Override
    protected void service( HttpServletRequest req, HttpServletResponse resp ) throws IOException {
        String path = req.getPathInfo() == null ? "/" : req.getPathInfo();
        SessionStore.set( req, null );
        ClientLocale.setThreadLocale( req.getLocale() );
        ClientTimezone.setTimeZone( null );
        String error = null;
        UserAccount user = null;
        try {
            user = signIn( req );
            route( path, req, resp, user );
        } catch( Throwable e ) {
            error = e.getMessage() == null ? e.toString() : e.getMessage();
            int status = e instanceof ClientMessageException ? 400 : e instanceof AccessForbiddenException ? 403 : 500;
            if( status == 500 ) {
                LOG.error( req.getMethod() + " " + path, e );
            }
            if( !resp.isCommitted() ) {
                resp.resetBuffer();
                resp.setStatus( resp.getStatus() >= 400 ? resp.getStatus() : status );
                resp.setContentType( "application/json; charset=utf-8" );
                new Json().toJson( Map.of( "error", error ), resp.getOutputStream() );
            }
        } finally {
            if( resp.getStatus() >= 400 ) {
                writeErrorEvent( req, resp, user, path, error );
            }
            SessionStore.set( null, null );
            ClientLocale.setThreadLocale( null );
            ClientTimezone.setTimeZone( null );
            UserManager.setCurrentUser( null );
        }
    }

    /** HTTP Basic, any name, password unchecked; the first request of a session with credentials signs in. */
    private static UserAccount signIn( HttpServletRequest req ) {
        String name = basicName( req.getHeader( "Authorization" ) );
        HttpSession session = req.getSession( false );
        LoginProcessor login = LoginManager.getLoginProcessor( session );
        UserManager users = UserManager.getInstance();
        if( name != null && (login == null || !name.equals( login.getLoginID() )) ) {
            session = req.getSession( true );
            UserAccount user = users.getUserAccountByName( name );
            if( user == null ) {
                user = users.createUserAccount( name );
                EventLog.write( "usersandgroups", user.getID(), name, "UserAccountCreated", "User account created: " + name, "", user.getID().toString(), name );
            }
            login = new BasicLogin( user.getID(), name );
            session.setAttribute( LoginManager.ATTRIBUTE, login );
            UserManager.setCurrentUser( user );
            for( LoginListener listener : ServerPluginManager.getInstance().get( LoginListener.class ) ) {
                try {
                    listener.userLoggedIn( user, login );
                } catch( RuntimeException e ) {
                    LOG.error( e );
                }
            }
            String agent = String.valueOf( req.getHeader( "User-Agent" ) );
            EventLog.write( "security", user.getID(), name, "Login", "Login of " + name, "", req.getRemoteAddr(), browser( agent ), os( agent ), req.getRequestURI() );
            return user;
        }
        UserAccount user = login == null ? null : users.getUserAccount( login.getUserAccountID() );
        UserManager.setCurrentUser( user );
        return user;
    }

    private static String basicName( String header ) {
        if( header == null || !header.regionMatches( true, 0, "Basic ", 0, 6 ) ) {
            return null;
        }
        try {
            String pair = new String( Base64.getDecoder().decode( header.substring( 6 ).trim() ), StandardCharsets.UTF_8 );
            String name = pair.contains( ":" ) ? pair.substring( 0, pair.indexOf( ':' ) ) : pair;
            return name.isBlank() ? null : name;
        } catch( IllegalArgumentException e ) {
            return null;
        }
    }

    private static String browser( String agent ) {
        for( String b : new String[] { "Edg", "OPR", "Firefox", "Chrome", "Safari", "curl", "Java" } ) {
            if( agent.contains( b ) ) {
                return b.equals( "Edg" ) ? "Edge" : b.equals( "OPR" ) ? "Opera" : b;
            }
        }
        return agent;
    }

    private static String os( String agent ) {
        for( String o : new String[] { "Windows", "Android", "iPhone", "iPad", "Mac OS", "Linux" } ) {
            if( agent.contains( o ) ) {
                return o.startsWith( "i" ) ? "iOS" : o.equals( "Mac OS" ) ? "macOS" : o;
            }
        }
        return "";
    }

    private void route( String path, HttpServletRequest req, HttpServletResponse resp, UserAccount user ) throws Exception {
        PluginServlet servlet = null;
        for( PluginServlet s : ServerPluginManager.getInstance().get( PluginServlet.class ) ) {
            String spec = s.getPathSpec();
            if( (path.equals( spec ) || path.startsWith( spec.endsWith( "/" ) ? spec : spec + "/" ))
                            && (servlet == null || spec.length() > servlet.getPathSpec().length()) ) {
                servlet = s;
            }
        }
        String hostPath = path.indexOf( '/', 1 ) < 0 ? path : path.substring( 0, path.indexOf( '/', 1 ) );
        HttpServlet hostServlet = hostServlets.get( hostPath );
        if( user == null && (servlet instanceof AngularApplicationServlet || hostServlet != null || path.equals( "/" )) ) {
            resp.setHeader( "WWW-Authenticate", "Basic realm=\"host\"" );
            resp.sendError( HttpServletResponse.SC_UNAUTHORIZED );
        } else if( servlet != null ) {
            synchronized( initialized ) {
                if( initialized.add( servlet ) ) {
                    servlet.init( getServletConfig() );
                }
            }
            servlet.service( below( req, servlet.getPathSpec(), path ), resp );
        } else if( hostServlet != null ) {
            hostServlet.service( below( req, hostPath, path ), resp );
        } else if( path.equals( "/" ) ) {
            startPage( resp );
        } else if( !serveModule( path, resp ) && (path.indexOf( '/', 1 ) >= 0 || !FileCombiner.serve( path.substring( 1 ), resp )) ) {
            resp.sendError( HttpServletResponse.SC_NOT_FOUND );
        }
    }

    /** @return the request as seen by a servlet mounted at spec: servlet path spec, path info the rest (null when empty) */
    private static HttpServletRequest below( HttpServletRequest req, String spec, String path ) {
        String rest = path.substring( Math.min( spec.length(), path.length() ) );
        return new HttpServletRequestWrapper( req ) {
            @Override
            public String getServletPath() {
                return spec;
            }

            @Override
            public String getPathInfo() {
                return rest.isEmpty() ? null : rest;
            }
        };
    }

    private static boolean serveModule( String path, HttpServletResponse resp ) throws IOException {
        for( JavaScriptModule module : ServerPluginManager.getInstance().get( JavaScriptModule.class ) ) {
            if( module.getPath().equals( path ) ) {
                AngularContentService.serveStaticContent( null, resp, module.getURL(), path, false );
                return true;
            }
        }
        return false;
    }

    /** Lists the modules the user may open, with name, description, icon and link. */
    private static void startPage( HttpServletResponse resp ) throws IOException {
        StringBuilder html = new StringBuilder( "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Example Host</title>"
                        + "<link rel=\"stylesheet\" href=\"/defaulttheme.css\"></head><body>\n<h1>Example Host</h1>\n<ul>\n" );
        for( IModule module : ServerPluginManager.getInstance().get( IModule.class ) ) {
            if( !SystemPermissionChecker.checkAccess( module.getRequiredPermission() ) ) {
                continue;
            }
            html.append( "<li><a href=\"" ).append( escape( module.getPath() ) ).append( "/\">" );
            URL icon = module.getBigIconUrl( 48 );
            if( icon != null ) {
                try( InputStream in = icon.openStream() ) {
                    html.append( "<img width=\"48\" height=\"48\" alt=\"\" src=\"data:" ).append( AngularContentService.contentType( icon.getPath() ) )
                                    .append( ";base64," ).append( Base64.getEncoder().encodeToString( in.readAllBytes() ) ).append( "\"> " );
                }
            }
            html.append( escape( module.getName() ) ).append( "</a> " ).append( escape( module.getDescription() ) ).append( "</li>\n" );
        }
        html.append( "</ul>\n</body></html>\n" );
        resp.setContentType( "text/html; charset=utf-8" );
        resp.getOutputStream().write( html.toString().getBytes( StandardCharsets.UTF_8 ) );
    }

    private static String escape( String s ) {
        return s == null ? "" : s.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
    }

    /** One "webserver.error" row: columns 6.. status, host, path, query, method, content type, content length, remote IP, user agent. */
    private static void writeErrorEvent( HttpServletRequest req, HttpServletResponse resp, UserAccount user, String path, String error ) {
        try {
            String message = error != null ? error : "HTTP " + resp.getStatus();
            EventLog.write( "webserver.error", user == null ? null : user.getID(), user == null ? "" : user.getDisplayName(), "RequestFailed", message, "",
                            String.valueOf( resp.getStatus() ), req.getServerName(), path, str( req.getQueryString() ), req.getMethod(),
                            str( req.getContentType() ), String.valueOf( Math.max( 0, req.getContentLengthLong() ) ), req.getRemoteAddr(), str( req.getHeader( "User-Agent" ) ) );
        } catch( RuntimeException e ) {
            LOG.error( "Cannot write the web server error event", e );
        }
    }

    private static String str( String s ) {
        return s == null ? "" : s;
    }

    /** The sign-in of one session. */
    private static class BasicLogin extends LoginProcessor {
        private final GUID id;
        private final String name;

        BasicLogin( GUID id, String name ) {
            this.id = id;
            this.name = name;
        }

        @Override
        public GUID getUserAccountID() {
            return id;
        }

        @Override
        public String getLoginID() {
            return name;
        }

        @Override
        public String getLoginSource() {
            return "Basic";
        }
    }

    /** Tracks live sessions and calls the registered HttpSessionListeners. */
    public static class Sessions implements HttpSessionListener {
        @Override
        public void sessionCreated( HttpSessionEvent se ) {
            ExpandableHttpSessionListener.added( se.getSession() );
            for( HttpSessionListener listener : ServerPluginManager.getInstance().get( HttpSessionListener.class ) ) {
                call( () -> listener.sessionCreated( se ) );
            }
        }

        @Override
        public void sessionDestroyed( HttpSessionEvent se ) {
            ExpandableHttpSessionListener.removed( se.getSession() );
            LoginProcessor login = LoginManager.getLoginProcessor( se.getSession() );
            boolean outside = SessionStore.getHttpSession( false ) == null;
            if( outside ) {
                SessionStore.set( null, se.getSession() );
            }
            try {
                for( HttpSessionListener listener : ServerPluginManager.getInstance().get( HttpSessionListener.class ) ) {
                    call( () -> listener.sessionDestroyed( se ) );
                }
                if( login != null ) {
                    EventLog.write( "security", login.getUserAccountID(), login.getLoginID(), "Logout", "Logout of " + login.getLoginID(), "",
                                    str( SessionStore.getRemoteAddr() ), "", "", "" );
                }
            } finally {
                if( outside ) {
                    SessionStore.set( null, null );
                }
            }
        }

        private static void call( Runnable r ) {
            try {
                r.run();
            } catch( RuntimeException e ) {
                LOG.error( e );
            }
        }
    }
}
