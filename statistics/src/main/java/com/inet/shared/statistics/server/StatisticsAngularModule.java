/*
 * Registers the statistics web module under the path /statistics, with a localized name and
 * description, a fixed colour, and icons chosen by requested size. Access is gated by the
 * permission given at construction. The module reports itself as neither internal nor blockable by
 * veto.
 */
package com.inet.shared.statistics.server;

import com.inet.permissions.Permission;
import com.inet.remote.gui.AngularModule;
import com.inet.shared.statistics.StatisticsPlugin;

import java.net.URL;

/**
 * The Angular module of the statistics.
 */
public class StatisticsAngularModule extends AngularModule {

    /**
     * Handed back unchanged by getRequiredPermission.
     */
    private Permission permission;

    /**
     * @param permission the permission required for this module
     */
    public StatisticsAngularModule(Permission permission) {
        this.permission = permission;
    }

    @Override
    public String getName() {
        return StatisticsPlugin.MSG.getMsg("statistics.moduleName");
    }

    @Override
    public String getPath() {
        return "/statistics";
    }

    @Override
    public String getDescription() {
        return StatisticsPlugin.MSG.getMsg("statistics.moduleDescription");
    }

    @Override
    public String getIconUrl() {
        return "unusedOrError";
    }

    /**
     * Gets the big icon URL for the requested size.
     *
     * @param size the requested size
     * @return big icon
     */
    @Override
    public URL getBigIconUrl(int size) {
        // Sizes up to 32 get the 32-pixel image, 33 to 48 the 48-pixel image, and anything larger
        // the 128-pixel image. For example, a size of 40 picks statistics_48.png.
        if (size <= 32) {
            return getClass().getResource("/com/inet/shared/statistics/resources/img/statistics_32.png");
        } else if (size <= 48) {
            return getClass().getResource("/com/inet/shared/statistics/resources/img/statistics_48.png");
        }
        return getClass().getResource("/com/inet/shared/statistics/resources/img/statistics_128.png");
    }

    @Override
    public boolean isInternal() {
        return false;
    }

    @Override
    public Permission getRequiredPermission() {
        // Returns exactly the permission passed to the constructor.
        return permission;
    }

    @Override
    public String getColor() {
        return "#239940";
    }

    @Override
    public boolean blockableByVeto() {
        return false;
    }

}
