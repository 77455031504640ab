/*
 * Describes the statistics entry on the start page: a localized name and description, the path
 * "/statistics", icon images chosen by size, a fixed color, and the permission given to the
 * constructor. The module is not internal and cannot be blocked by a veto.
 */
package com.inet.shared.statistics.server;

import com.inet.permissions.Permission;
import com.inet.remote.gui.AngularModule;
import com.inet.shared.statistics.StatisticsPlugin;

import java.net.URL;

/**
 * Statistics module for the start page.
 */
public class StatisticsModule extends AngularModule
{

    /**
     * The permission a user needs for this module, returned unchanged by getRequiredPermission.
     */
    private Permission permission;

    /**
     * @param permission required permission
     */
    public StatisticsModule(Permission permission)
    {
        this.permission = permission;
    }

    @Override
    public String getName()
    {
        return StatisticsPlugin.MSG.getMsg("statistics.moduleName");
    }

    @Override
    public String getPath()
    {
        return "/statistics";
    }

    @Override
    public String getDescription()
    {
        return StatisticsPlugin.MSG.getMsg("statistics.moduleDescription");
    }

    @Override
    public String getIconUrl()
    {
        return "unusedOrError";
    }

    @Override
    public URL getBigIconUrl(int size)
    {
        // Returns the smallest image that is at least the requested size. For example, 40 gives
        // the 48 image, 200 gives the 256 image, and anything above 256 gives the 512 image.
        if (size <= 32)
        {
            return this.getClass().getResource("/com/inet/shared/statistics/resources/img/statistics_32.png");
        }
        if (size <= 48)
        {
            return this.getClass().getResource("/com/inet/shared/statistics/resources/img/statistics_48.png");
        }
        if (size <= 128)
        {
            return this.getClass().getResource("/com/inet/shared/statistics/resources/img/statistics_128.png");
        }
        if (size <= 256)
        {
            return this.getClass().getResource("/com/inet/shared/statistics/resources/img/statistics_256.png");
        }
        return this.getClass().getResource("/com/inet/shared/statistics/resources/img/statistics_512.png");
    }

    @Override
    public boolean isInternal()
    {
        return false;
    }

    @Override
    public Permission getRequiredPermission()
    {
        return permission;
    }

    @Override
    public String getColor()
    {
        return "#239940";
    }

    /**
     * We do not need to be blocked.
     *
     * @return false
     */
    @Override
    public boolean blockableByVeto()
    {
        return false;
    }

}
