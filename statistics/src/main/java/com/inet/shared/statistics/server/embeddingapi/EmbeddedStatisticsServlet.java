/*
 * Serves statistics views meant for embedding, at "/api/statistics/embedded", to callers who hold
 * the statistics permission. The path info is scanned for "page/<name>" and "entry/<name>" pairs.
 * A page name takes priority and serves the page wrapper template. Otherwise the entry name is
 * looked up as a DataContainer extension and served with its title and a reload value. Every other
 * request ends in an IllegalArgumentException, and init and destroy do nothing.
 */
package com.inet.shared.statistics.server.embeddingapi;

import com.inet.authentication.AccessForbiddenException;
import com.inet.http.PluginServlet;
import com.inet.lib.util.StringFunctions;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.api.DataContainer;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;

import javax.annotation.Nonnull;

/**
 * Class for servlet, which is responsible for the embedded access of the Statistics Plugin.
 */
public class EmbeddedStatisticsServlet implements PluginServlet
{

    @Override
    public void init(final @Nonnull ServletConfig config) throws ServletException
    {
    }

    @Override
    public void service(final @Nonnull HttpServletRequest request, final @Nonnull HttpServletResponse response) throws ServletException, IOException
    {
        // The permission is checked before any parsing; callers without it get
        // AccessForbiddenException.
        if (!SystemPermissionChecker.checkAccess(StatisticsPlugin.PERMISSION))
        {
            throw new AccessForbiddenException();
        }

        String path = request.getPathInfo();
        // Null or empty path info becomes "/", so that substring(1) yields "" instead of throwing
        // on an empty string.
        if (path == null || path.isEmpty())
        {
            path = "/";
        }
        path = path.substring(1); // Remove the leading slash
        String pagename = null;
        String entryname = null;

        // Each keyword takes the next part as its value and skips it. For example,
        // "page/overview/entry/load" gives pagename "overview" and entryname "load". A keyword in
        // the last position is ignored, and a repeated keyword overwrites the earlier value.
        String[] pathParts = path.split("/");
        for (int i = 0; i < pathParts.length; i++)
        {
            String pathPart = pathParts[i];
            if ("page".equals(pathPart))
            {
                if (i < pathParts.length - 1)
                {
                    pagename = pathParts[i + 1];
                    i++;
                }
            }
            else if ("entry".equals(pathPart))
            {
                if (i < pathParts.length - 1)
                {
                    entryname = pathParts[i + 1];
                    i++;
                }
            }
        }
        // When both names are present, the page wins.
        if (pagename != null && !pagename.isEmpty())
        {
            ModuleMetaData metaData = new ModuleMetaData("/statistics", this.getClass()
                    .getResource("/com/inet/shared/statistics/server/embeddingapi/statisticpagewrapper.html"));
            metaData.setPWAEnabled(true);
            metaData.addJsPath("statisticsCore.js");
            metaData.addJsPath("statisticsWidgets.js");
            metaData.addJsPath("embeddedstatisticsapp.js");
            metaData.setHtml5ModeURLS(false);
            HashMap<String, String> dataMap = new HashMap<>();
            // The page name is HTML-encoded and passed to the template under "entryid".
            dataMap.put("entryid", StringFunctions.encodeHTML(pagename));
            AngularContentService.serveTemplate(request, response, dataMap, metaData);
            return;
        }
        else if (entryname != null && !entryname.isEmpty())
        {
            ModuleMetaData metaData = new ModuleMetaData("/statistics", this.getClass()
                    .getResource("/com/inet/shared/statistics/server/embeddingapi/statisticentrywrapper.html"));
            metaData.setPWAEnabled(true);
            metaData.addJsPath("statisticsCore.js");
            metaData.addJsPath("statisticsWidgets.js");
            metaData.addJsPath("embeddedstatisticsapp.js");
            metaData.setHtml5ModeURLS(false);
            HashMap<String, String> dataMap = new HashMap<>();

            String title = "";
            // Any integer text is turned back into plain decimal, for example "+30" becomes "30"
            // and "007" becomes "7". Text that is not a number, or a missing or empty parameter,
            // becomes "0".
            String reload = request.getParameter("reload");
            if (reload != null && !reload.isEmpty())
            {
                try
                {
                    reload = Integer.parseInt(reload) + "";
                }
                catch (NumberFormatException e)
                {
                    reload = "0";
                }
            }
            if (reload == null || reload.isEmpty())
            {
                reload = "0";
            }

            // If no DataContainer has this name, the method falls through to the exception below.
            DataContainer entry = DynamicExtensionManager.getInstance().getSingleInstanceByName(DataContainer.class, entryname, false);
            if (entry != null)
            {
                title = entry.getTitle();
                dataMap.put("datacontainerid", entryname);
                // The title is HTML-encoded before it goes into the template, and the id is the
                // name that matched an extension.
                dataMap.put("datacontainertitle", StringFunctions.encodeHTML(title));
                dataMap.put("datacontainerreload", reload);
                AngularContentService.serveTemplate(request, response, dataMap, metaData);
                return;
            }
        }

        // Reached when the path has neither a page nor an entry name, or when the entry name
        // matches no DataContainer.
        throw new IllegalArgumentException(StatisticsPlugin.MSG.getMsg("statistics.error.nopageorentry"));
    }

    @Override
    public void destroy()
    {
    }

    @Nonnull
    @Override
    public String getPathSpec()
    {
        return "/api/statistics/embedded";
    }

}
