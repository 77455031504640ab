// Stand-in for the host server's API: the JSON mapper (Gson, field based).
package com.inet.lib.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.inet.id.GUID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class Json {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
                    .setObjectToNumberStrategy( ToNumberPolicy.LONG_OR_DOUBLE )
                    .registerTypeAdapter( GUID.class, new TypeAdapter<GUID>() {
                        @Override
                        public void write( JsonWriter out, GUID value ) throws IOException {
                            out.value( value == null ? null : value.toString() );
                        }

                        @Override
                        public GUID read( JsonReader in ) throws IOException {
                            if( in.peek() == JsonToken.NULL ) {
                                in.nextNull();
                                return null;
                            }
                            return GUID.valueOf( in.nextString() );
                        }
                    }.nullSafe() ).create();

    public Json() {
    }

    /** @param typeArgs the type arguments of a raw generic type, e.g. the element type of a list */
    @SuppressWarnings( "unchecked" )
    public <T> T fromJson( String json, Class<T> type, Type... typeArgs ) {
        Type target = typeArgs.length == 0 ? type : TypeToken.getParameterized( type, typeArgs ).getType();
        try {
            return (T)GSON.fromJson( json, target );
        } catch( JsonParseException | IllegalArgumentException | ClassCastException e ) {
            throw new JsonException( e );
        }
    }

    /** Decodes into any type, e.g. a parameterized type found by reflection. */
    public Object parse( String json, Type type ) {
        try {
            return GSON.fromJson( json, type );
        } catch( JsonParseException | IllegalArgumentException | ClassCastException e ) {
            throw new JsonException( e );
        }
    }

    public String toJson( Object value ) {
        return GSON.toJson( value );
    }

    /** Writes UTF-8 JSON onto out; out stays open. */
    public void toJson( Object value, OutputStream out ) {
        try {
            Writer writer = new OutputStreamWriter( out, StandardCharsets.UTF_8 );
            GSON.toJson( value, writer );
            writer.flush();
        } catch( IOException | RuntimeException e ) {
            throw new JsonException( e );
        }
    }
}
