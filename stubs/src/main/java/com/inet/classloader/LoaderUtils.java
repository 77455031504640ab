// Stand-in for the host server's API: class loading.
package com.inet.classloader;

public class LoaderUtils {
    /** @param loader the loader to use, null for the loader of the host */
    public static Class<?> classForName( String className, ClassLoader loader ) throws ClassNotFoundException {
        return Class.forName( className, false, loader != null ? loader : LoaderUtils.class.getClassLoader() );
    }
}
