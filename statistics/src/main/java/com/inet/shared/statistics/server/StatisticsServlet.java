/*
 * Serves the statistics web application under "/statistics". Paths starting with "templates" are
 * served as static files from the statistics resource folder. Every other path gets the
 * statistics.html page template with the core and widget scripts and PWA support enabled.
 * registerServiceMethods adds three handlers: data-container details, the entry list and entry
 * details.
 */
package com.inet.shared.statistics.server;

import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.AngularContentService;
import com.inet.remote.gui.angular.ModuleMetaData;
import com.inet.shared.statistics.server.webinterface.handler.DataContainerDetailsHandler;
import com.inet.shared.statistics.server.webinterface.handler.StatisticEntriesHandler;
import com.inet.shared.statistics.server.webinterface.handler.StatisticEntryDetailsHandler;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;

public class StatisticsServlet extends AngularApplicationServlet {

    /**
     * Shared logger named "Statistics".
     */
    public static final Logger LOGGER = LogManager.getLogger("Statistics");

    /**
     * Creates a servlet with path "/statistics".
     */
    public StatisticsServlet() {
        super("/statistics");
    }

    public void registerServiceMethods() {
        addServiceMethod(new DataContainerDetailsHandler());
        addServiceMethod(new StatisticEntriesHandler());
        addServiceMethod(new StatisticEntryDetailsHandler());
    }


    @Override
    public void handleGet(HttpServletRequest request, HttpServletResponse response, String path,
            HashMap<String, String> options) throws IOException
    {

        // The trim is used only for this check; the untrimmed path is appended to the resource
        // folder, so "templates/list.html" maps to ".../resources/templates/list.html".
        if (path != null && path.trim().startsWith("templates"))
        {
            AngularContentService.serveStaticContent(request, response, //
                    this.getClass().getResource("/com/inet/shared/statistics/resources/" + path), getPath(), false); //
        }
        else
        {
            ModuleMetaData metaData = new ModuleMetaData(getPath(), this.getClass().getResource(
                    "/com/inet/shared/statistics/resources/statistics.html"));
            metaData.setPWAEnabled(true);
            metaData.addJsPath("statisticsCore.js");
            metaData.addJsPath("statisticsWidgets.js");
            // No data map is passed, so the template gets no extra values.
            AngularContentService.serveTemplate(request, response, null, metaData);
        }
    }

}
