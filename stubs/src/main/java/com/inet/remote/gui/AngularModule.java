// Stand-in for the host server's API: base of a GUI module.
package com.inet.remote.gui;

import com.inet.permissions.Permission;

import java.net.URL;

public abstract class AngularModule implements IModule {
    public AngularModule() {
    }

    @Override
    public abstract String getName();

    @Override
    public abstract String getPath();

    @Override
    public abstract String getDescription();

    public abstract String getIconUrl();

    @Override
    public abstract URL getBigIconUrl( int size );

    public abstract boolean isInternal();

    @Override
    public abstract Permission getRequiredPermission();

    public abstract String getColor();

    public abstract boolean blockableByVeto();
}
