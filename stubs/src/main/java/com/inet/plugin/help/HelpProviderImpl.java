// Stand-in for the host server's API: a help page of a plug-in.
package com.inet.plugin.help;

import com.inet.permissions.Permission;

public class HelpProviderImpl {
    private final String helpKey;
    private final int helpId;
    private final Permission permission;

    public HelpProviderImpl( String helpKey, int helpId, Permission permission ) {
        this.helpKey = helpKey;
        this.helpId = helpId;
        this.permission = permission;
    }

    public String getHelpKey() {
        return helpKey;
    }

    public int getHelpId() {
        return helpId;
    }

    public Permission getPermission() {
        return permission;
    }
}
