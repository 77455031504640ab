// Stand-in for the host server's API: a GUI module servlet with its service methods (wire protocol of DESIGN.md).
package com.inet.remote.gui.angular;

import com.inet.file.FileCombiner;
import com.inet.http.ClientMessageException;
import com.inet.http.PluginServlet;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonException;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AngularApplicationServlet implements PluginServlet {
    private final String path;
    private final Map<String, ServiceMethod<?, ?>> methods = new ConcurrentHashMap<>();

    public AngularApplicationServlet( String path ) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void addServiceMethod( ServiceMethod<?, ?> method ) {
        methods.put( method.getMethodName(), method );
    }

    /** Answers the GET requests that are neither a service method nor a combined file; path is below the servlet path. */
    public void handleGet( HttpServletRequest request, HttpServletResponse response, String path, HashMap<String, String> parameters ) throws IOException {
        response.sendError( HttpServletResponse.SC_NOT_FOUND );
    }

    @Override
    public void init( ServletConfig config ) throws ServletException {
    }

    @Override
    public void destroy() {
    }

    @Override
    public String getPathSpec() {
        return path;
    }

    /** POST <path>/<method> with a JSON body; GET for type-2 methods, combined files, else handleGet. */
    @Override
    public void service( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
        String rest = request.getPathInfo() == null ? "" : request.getPathInfo().replaceFirst( "^/", "" );
        ServiceMethod<?, ?> method = methods.get( rest );
        boolean get = "GET".equals( request.getMethod() );
        if( method != null && (!get || method.getMethodType() == 2) ) {
            Object param = null;
            String contentType = String.valueOf( request.getContentType() );
            // a type-2 method posted as a form reads its request parameters itself
            boolean form = method.getMethodType() == 2 && (contentType.startsWith( "application/x-www-form-urlencoded" ) || contentType.startsWith( "multipart/" ));
            if( !get && !form ) {
                String body = new String( request.getInputStream().readAllBytes(), StandardCharsets.UTF_8 );
                Type type = paramType( method.getClass() );
                if( !body.isBlank() && type != Void.class ) {
                    try {
                        param = new Json().parse( body, type );
                    } catch( JsonException e ) {
                        throw new ClientMessageException( "Invalid parameter: " + String.valueOf( e.getMessage() ).lines().findFirst().orElse( "" ) );
                    }
                }
            }
            @SuppressWarnings( "unchecked" )
            Object result = ((ServiceMethod<Object, ?>)method).invoke( request, response, param );
            // a type-1 method that wrote and committed the response itself (e.g. a download) gets nothing more
            if( method.getMethodType() == 1 && !response.isCommitted() ) {
                response.setContentType( "application/json; charset=utf-8" );
                new Json().toJson( result, response.getOutputStream() );
            }
        } else if( get ) {
            if( rest.isEmpty() || rest.contains( "/" ) || !FileCombiner.serve( rest, response ) ) {
                HashMap<String, String> parameters = new HashMap<>();
                request.getParameterMap().forEach( ( k, v ) -> parameters.put( k, v.length > 0 ? v[0] : null ) );
                handleGet( request, response, rest, parameters );
            }
        } else {
            response.sendError( HttpServletResponse.SC_NOT_FOUND, "No service method " + rest );
        }
    }

    /** @return the type argument P of ServiceMethod<P,R>, followed through the generic superclasses */
    static Type paramType( Class<?> c ) {
        Map<TypeVariable<?>, Type> vars = new HashMap<>();
        while( c != null && c != ServiceMethod.class ) {
            Type sup = c.getGenericSuperclass();
            if( sup instanceof ParameterizedType pt ) {
                c = (Class<?>)pt.getRawType();
                TypeVariable<?>[] params = c.getTypeParameters();
                Type[] args = pt.getActualTypeArguments();
                for( int i = 0; i < params.length; i++ ) {
                    vars.put( params[i], vars.getOrDefault( args[i], args[i] ) );
                }
            } else {
                c = (Class<?>)sup;
            }
        }
        Type type = vars.get( ServiceMethod.class.getTypeParameters()[0] );
        return type == null || type instanceof TypeVariable ? Object.class : type;
    }
}
