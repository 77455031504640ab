// Stand-in for the host server's API: a module (tile and page) of the web GUI, listed on the start page.
package com.inet.remote.gui;

import com.inet.permissions.Permission;

import java.net.URL;

public interface IModule {
    String getName();

    String getPath();

    String getDescription();

    URL getBigIconUrl( int size );

    Permission getRequiredPermission();
}
