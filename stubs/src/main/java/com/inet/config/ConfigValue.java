// Stand-in for the host server's API: a typed view of one configuration value that follows changes.
package com.inet.config;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfigValue<T> {
    private static final List<WeakReference<ConfigValue<?>>> ALL = new ArrayList<>();

    private final ConfigKey key;
    private volatile T value;

    public ConfigValue( ConfigKey key ) {
        this.key = key;
        setValue( key.getCurrent() );
        synchronized( ALL ) {
            ALL.add( new WeakReference<>( this ) );
        }
    }

    public T get() {
        return value;
    }

    /** Called with the raw value on construction and on each configuration change. */
    protected void setValue( String value ) throws IllegalArgumentException {
        this.value = value == null ? null : convert( value );
    }

    @SuppressWarnings( "unchecked" )
    protected T convert( String value ) throws IllegalArgumentException {
        if( key == ConfigKey.CACHE_TYPE ) {
            return (T)Integer.valueOf( value.trim() );
        }
        return (T)value;
    }

    /** Hands the new values to every live ConfigValue. */
    static void changed() {
        List<ConfigValue<?>> live = new ArrayList<>();
        synchronized( ALL ) {
            ALL.removeIf( ref -> ref.get() == null );
            ALL.forEach( ref -> live.add( ref.get() ) );
        }
        for( ConfigValue<?> v : live ) {
            if( v != null ) {
                v.setValue( v.key.getCurrent() );
            }
        }
    }
}
