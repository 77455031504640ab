/*
 * Describes the diagnostics module to the Angular GUI host: its localized name and description,
 * its URL path, its icons and color, and that it requires the configuration permission and is
 * neither internal nor blockable by veto.
 */
package com.inet.shared.diagnostics.server;

import com.inet.permissions.Permission;
import com.inet.remote.gui.AngularModule;
import com.inet.shared.diagnostics.DiagnosticsPlugin;

import java.net.URL;

/**
 * The module of the diagnostics
 *
 */
public class DiagnosticsModule extends AngularModule
{

    @Override
    public String getName() {
        return DiagnosticsPlugin.MSG.getMsg("diagnostics.moduleName");
    }

    @Override
    public String getPath() {
        return "/diagnostics";
    }

    @Override
    public String getDescription() {
        return DiagnosticsPlugin.MSG.getMsg("diagnostics.moduleDescription");
    }

    @Override
    public String getIconUrl() {
        return "unusedOrError";
    }

    @Override
    public URL getBigIconUrl( int size ) {
        // Picks the smallest bundled icon whose edge is at least the requested size: a request for
        // 40 falls through to the 48 pixel file, anything above 256 gets the 512 file, and zero or
        // negative sizes get the 32 file.
        if(size <= 32) {
            return getClass().getResource("/com/inet/shared/diagnostics/resources/img/diagnostics_32.png");
        } else if(size <= 48) {
            return getClass().getResource("/com/inet/shared/diagnostics/resources/img/diagnostics_48.png");
        } else if(size <= 128) {
            return getClass().getResource("/com/inet/shared/diagnostics/resources/img/diagnostics_128.png");
        } else if(size <= 256) {
            return getClass().getResource("/com/inet/shared/diagnostics/resources/img/diagnostics_256.png");
        }
        return getClass().getResource("/com/inet/shared/diagnostics/resources/img/diagnostics_512.png");
    }

    @Override
    public boolean isInternal() {
        return false;
    }

    @Override
    public Permission getRequiredPermission() {
        // Matches the permission the thread CPU dashboard widget checks in isAvailable.
        return Permission.CONFIGURATION;
    }

    @Override
    public String getColor() {
        return "#234099";
    }

    @Override
    public boolean blockableByVeto() {
        return false;
    }

}
