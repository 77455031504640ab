// Stand-in for the host server's API: a message bundle in the client's locale.
package com.inet.classloader;

import com.inet.http.servlet.ClientLocale;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class I18nMessages {
    private final String bundleName;
    private final ClassLoader loader;

    public I18nMessages( String bundleBaseName, Class<?> loaderClass ) {
        this.bundleName = bundleBaseName;
        this.loader = loaderClass.getClassLoader();
    }

    /** @return the text for key in the client locale, formatted with args; the key itself when missing */
    public String getMsg( String key, Object... args ) {
        ResourceBundle bundle = getBundle( ClientLocale.getThreadLocale() );
        String text;
        try {
            text = bundle == null ? key : bundle.getString( key );
        } catch( MissingResourceException e ) {
            text = key;
        }
        if( args == null || args.length == 0 ) {
            return text;
        }
        try {
            return new MessageFormat( text, ClientLocale.getThreadLocale() ).format( args );
        } catch( IllegalArgumentException e ) {
            return text;
        }
    }

    /** @return all keys and texts of the bundle in the given locale (no fallback to the default locale), empty when there is no bundle */
    public Map<String, String> getMessages( Locale locale ) {
        Map<String, String> messages = new LinkedHashMap<>();
        ResourceBundle bundle;
        try {
            bundle = ResourceBundle.getBundle( bundleName, locale, loader, ResourceBundle.Control.getNoFallbackControl( ResourceBundle.Control.FORMAT_DEFAULT ) );
        } catch( MissingResourceException e ) {
            bundle = null;
        }
        if( bundle != null ) {
            for( String key : bundle.keySet() ) {
                messages.put( key, bundle.getString( key ) );
            }
        }
        return messages;
    }

    private ResourceBundle getBundle( Locale locale ) {
        try {
            return ResourceBundle.getBundle( bundleName, locale, loader );
        } catch( MissingResourceException e ) {
            return null;
        }
    }
}
