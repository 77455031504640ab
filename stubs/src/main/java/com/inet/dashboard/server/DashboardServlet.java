// Stand-in for the host server's API: the host dashboard's part, mounted at /dashboard by the dispatcher.
// GET  /dashboard                      -> [{name, displayName, description, category, settings: {groups, defaults}}] of the available widgets
// POST /dashboard/<widget>[?clientId=c] with a JSON object of settings (may be empty; the form's defaults fill the rest)
//                                      -> registers an instance and waits up to 5 s for its first push:
//                                         {clientId, widgetId, widget, count, settings, values}
// GET  /dashboard/values?clientId=c&widgetId=w     -> the same form with the latest values the instance pushed
// POST /dashboard/unregister {"clientId","widgetId"} -> the same form, then the instance is unregistered
package com.inet.dashboard.server;

import com.inet.dashboard.api.AbstractMultiValueDashboardWidget;
import com.inet.dashboard.api.ClientWidgetKey;
import com.inet.dashboard.api.DashboardWidget;
import com.inet.dashboard.api.MultiValue;
import com.inet.dashboard.api.model.DashboardWidgetDefinition;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonException;
import com.inet.plugin.ServerPluginManager;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The host dashboard: lists widgets, registers instances and keeps the last values each instance pushed. */
public class DashboardServlet extends HttpServlet {
    private static final Map<ClientWidgetKey, Instance> INSTANCES = new HashMap<>();

    private record Instance(DashboardWidget widget, DashboardWidgetDefinition definition, MultiValue values, int count) {
    }

    /** Called by AbstractMultiValueDashboardWidget.sendValues: keeps the values pushed to a registered instance. */
    public static void received(ClientWidgetKey key, MultiValue values) {
        synchronized (INSTANCES) {
            Instance instance = INSTANCES.get(key);
            if (instance != null) {
                INSTANCES.put(key, new Instance(instance.widget(), instance.definition(), values, instance.count() + 1));
                INSTANCES.notifyAll();
            }
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = subPath(req);
        if (path.isEmpty()) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (DashboardWidget widget : ServerPluginManager.getInstance().get(DashboardWidget.class)) {
                if (widget.isAvailable()) {
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("name", widget.getExtensionName());
                    entry.put("displayName", widget.getDisplayName());
                    entry.put("description", widget.getDescription());
                    entry.put("category", widget.getCategory());
                    entry.put("settings", widget instanceof AbstractMultiValueDashboardWidget multi ? multi.getSettingsForm() : null);
                    list.add(entry);
                }
            }
            answer(resp, 200, list);
        } else if (path.equals("values")) {
            answerValues(resp, new ClientWidgetKey(req.getParameter("clientId"), req.getParameter("widgetId")), false);
        } else {
            answer(resp, 404, Map.of("error", "unknown path " + path));
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = subPath(req);
        String body = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> posted = new HashMap<>();
        try {
            if (!body.isBlank()) {
                ((Map<?, ?>)new Json().fromJson(body, HashMap.class)).forEach((k, v) -> posted.put(String.valueOf(k), v));
            }
        } catch (JsonException e) {
            answer(resp, 400, Map.of("error", String.valueOf(e.getMessage())));
            return;
        }
        if (path.equals("unregister")) {
            answerValues(resp, new ClientWidgetKey(String.valueOf(posted.get("clientId")), String.valueOf(posted.get("widgetId"))), true);
            return;
        }
        DashboardWidget widget = ServerPluginManager.getInstance().getSingleInstanceByName(DashboardWidget.class, path, false);
        if (widget == null || !widget.isAvailable()) {
            answer(resp, 404, Map.of("error", "unknown widget " + path));
            return;
        }
        Map<String, Object> settings = new HashMap<>();
        if (widget instanceof AbstractMultiValueDashboardWidget multi) {
            settings.putAll(multi.getSettingsForm().getDefaultValues());
        }
        settings.putAll(posted);
        String clientId = req.getParameter("clientId") != null ? req.getParameter("clientId") : UUID.randomUUID().toString();
        DashboardWidgetDefinition definition = new DashboardWidgetDefinition(UUID.randomUUID().toString(), settings);
        ClientWidgetKey key = new ClientWidgetKey(clientId, definition.getID());
        synchronized (INSTANCES) {
            INSTANCES.put(key, new Instance(widget, definition, null, 0));
        }
        widget.register(clientId, definition);
        answerValues(resp, key, false);
    }

    /** Answers the latest values of an instance, waiting up to 5 s for a first push; unregisters it if asked. */
    private void answerValues(HttpServletResponse resp, ClientWidgetKey key, boolean unregister) throws IOException {
        Instance instance;
        synchronized (INSTANCES) {
            long end = System.currentTimeMillis() + 5000;
            while ((instance = INSTANCES.get(key)) != null && instance.count() == 0 && System.currentTimeMillis() < end) {
                try {
                    INSTANCES.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            if (instance != null && unregister) {
                INSTANCES.remove(key);
            }
        }
        if (instance == null) {
            answer(resp, 404, Map.of("error", "unknown widget instance"));
            return;
        }
        if (unregister) {
            instance.widget().unregister(key.clientId(), instance.definition());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("clientId", key.clientId());
        result.put("widgetId", key.widgetId());
        result.put("widget", instance.widget().getExtensionName());
        result.put("count", instance.count());
        result.put("settings", instance.definition().getSettings());
        result.put("values", instance.values());
        answer(resp, 200, result);
    }

    /** The request path below "/dashboard", without slashes at the ends. */
    private static String subPath(HttpServletRequest req) {
        return req.getPathInfo() == null ? "" : req.getPathInfo().replaceAll("^/+|/+$", "");
    }

    private static void answer(HttpServletResponse resp, int status, Object value) throws IOException {
        resp.setStatus(status);
        resp.setContentType("application/json; charset=utf-8");
        new Json().toJson(value, resp.getOutputStream());
    }
}
