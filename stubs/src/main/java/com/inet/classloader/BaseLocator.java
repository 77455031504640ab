// Stand-in for the host server's API: the installation directory, here the working directory.
package com.inet.classloader;

import java.io.File;

public class BaseLocator {
    public static File getBaseDirectory() {
        return new File( System.getProperty( "user.dir" ) ).getAbsoluteFile();
    }
}
