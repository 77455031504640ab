/*
 * Wires the statistics feature into the plugin server and starts its data collection. The
 * constructor creates the user session listener, the memory store and the job store.
 * registerExtension registers each of them as a StatisticsMemory and as the source behind one
 * StatisticsEntry and its DataContainers, along with the GUI module, the servlets, client scripts,
 * styles, html templates and the event log descriptions. init depends on registerExtension having
 * run first, because it uses the collector and servlet created there. It turns every registered
 * EventLogDescription into a table, hands every StatisticsMemory to the collector and then starts
 * collection. reset and restart stop and start that same collector.
 */
package com.inet.shared.statistics;

import com.inet.authentication.LoginListener;
import com.inet.classloader.I18nMessages;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner.CombinedFile;
import com.inet.http.PluginServlet;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionManager;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.remote.gui.IModule;
import com.inet.shared.statistics.api.DataContainer;
import com.inet.shared.statistics.api.StatisticsEntry;
import com.inet.shared.statistics.api.StatisticsMemory;
import com.inet.shared.statistics.eventlog.EventLogDataTable;
import com.inet.shared.statistics.eventlog.EventLogDescription;
import com.inet.shared.statistics.eventlog.SecurityEventLogDescription;
import com.inet.shared.statistics.eventlog.SystemEventLogDescription;
import com.inet.shared.statistics.eventlog.UsersAndGroupsEventLog;
import com.inet.shared.statistics.eventlog.JobManagerEventLogDescription;
import com.inet.shared.statistics.eventlog.WebServerErrorEventLogDescription;
import com.inet.shared.statistics.eventlog.EventLogStatisticsEntry;
import com.inet.shared.statistics.eventlog.EventLogTableEntry;
import com.inet.shared.statistics.eventlog.taskplanner.job.EventLogJobFactory;
import com.inet.shared.statistics.server.StatisticsCollector;
import com.inet.shared.statistics.server.StatisticsModule;
import com.inet.shared.statistics.server.StatisticsServlet;
import com.inet.shared.statistics.server.embeddingapi.EmbeddingApiServlet;
import com.inet.shared.statistics.server.entries.jobs.JobDataContainer;
import com.inet.shared.statistics.server.entries.jobs.JobStatisticsEntry;
import com.inet.shared.statistics.server.entries.jobs.JobStatistics;
import com.inet.shared.statistics.server.entries.jobs.JobStatusContainer;
import com.inet.shared.statistics.server.entries.memory.MemoryDataContainer;
import com.inet.shared.statistics.server.entries.memory.MemoryStatistics;
import com.inet.shared.statistics.server.entries.memory.MemoryStatisticsEntry;
import com.inet.shared.statistics.server.entries.memory.MemoryUsageContainer;
import com.inet.shared.statistics.server.entries.users.UserActivityContainer;
import com.inet.shared.statistics.server.entries.users.UserCountContainer;
import com.inet.shared.statistics.server.entries.users.UserSessionListener;
import com.inet.shared.statistics.server.entries.users.UsersStatisticsEntry;
import com.inet.taskplanner.server.api.job.JobFactory;
import com.inet.theme.server.ThemeResource;

import jakarta.servlet.http.HttpSessionListener;

/**
 * This plugin offers several insights into past utilization.
 */
@PluginInfo(id = "statistics", //
        dependencies = "remotegui", initAfter = "remotegui", //
        optionalDependencies = "help;theme;taskplanner", //
        version = "25.10.587", //
        group = "applications;administration", //
        flags = "optional", //
        packages = "com.inet.shared.statistics.api;com.inet.shared.statistics.eventlog", //
        icon = "com/inet/shared/statistics/resources/img/statistics_48.png" //
)
public class StatisticsPlugin implements ServerPlugin
{

    /**
     * Permission to view the statistics main page.
     */
    public static final Permission PERMISSION = SystemPermissionManager.add("statistics", "administration", null, 6600, false, StatisticsPlugin.class);

    /** i18n accessor. */
    public static final I18nMessages CLIENT_MSG = new I18nMessages("com.inet.shared.statistics.resources.i18n.LanguageResources", StatisticsPlugin.class);

    /** i18n accessor. */
    public static final I18nMessages MSG = new I18nMessages("com.inet.shared.statistics.server.i18n.StatisticsMessage", StatisticsPlugin.class);

    /** Logger of the statistics plugin. */
    public static final Logger LOGGER = LogManager.getLogger("Statistics");

    /**
     * Stays null until registerExtension runs, which is why reset and restart check it before use.
     */
    private StatisticsCollector recorder = null;

    /**
     * One instance serves as login listener, HTTP session listener and StatisticsMemory, and it is
     * the data source of the users entry and both user containers.
     */
    private UserSessionListener userListener;

    /**
     * Created in the constructor so the same store can be registered as a StatisticsMemory and
     * also read by the memory usage container.
     */
    private MemoryStatistics memoryStore;

    /**
     * Shared by the job entry, both job containers and, through its StatisticsMemory registration,
     * the collector.
     */
    private JobStatistics jobStore;

    private StatisticsModule module;

    /**
     * Kept in a field because init must call initialize on it after all extensions are registered.
     */
    private StatisticsServlet servlet;

    /** {@inheritDoc} */
    @Override
    public void registerHelp(HelpProviderContainer helpProviderContainer)
    {
        // The statistics help topic passes an empty array as its second argument, while the topic
        // below passes the id of the optional taskplanner plugin.
        helpProviderContainer.add(new HelpProviderImpl("statistics", 9060, PERMISSION)
        {
            // nothing to add
        }, new String[0]);
        helpProviderContainer.add(new HelpProviderImpl("taskplanner", 9065, PERMISSION)
        {
            // nothing to add
        }, new String[]
        { "taskplanner" });
    }

    /**
     * Constructor.
     */
    public StatisticsPlugin()
    {
        super();
        userListener = new UserSessionListener();
        memoryStore = new MemoryStatistics(10_000);
        jobStore = new JobStatistics();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtension(ServerPluginManager serverPluginManager)
    {
        // Created here rather than in the constructor; init later fills it with memories and
        // starts it.
        recorder = new StatisticsCollector();
        serverPluginManager.register(StatisticsCollector.class, recorder);

        // The same listener is registered under three extension types, so login events, session
        // events and the collector all reach one shared object.
        serverPluginManager.register(LoginListener.class, userListener);
        serverPluginManager.register(StatisticsMemory.class, userListener);
        serverPluginManager.register(HttpSessionListener.class, userListener);
        // Users
        UsersStatisticsEntry user = new UsersStatisticsEntry(userListener);
        serverPluginManager.register(StatisticsEntry.class, user);
        UserCountContainer count = new UserCountContainer(userListener);
        serverPluginManager.register(DataContainer.class, count);
        UserActivityContainer act = new UserActivityContainer(userListener);
        serverPluginManager.register(DataContainer.class, act);
        // The entry refers to its containers by their extension names rather than by object, so
        // these names must match the registered containers.
        user.addDataContainer(count.getExtensionName());
        user.addDataContainer(act.getExtensionName());
        // Memory
        MemoryStatisticsEntry memoryEntry = new MemoryStatisticsEntry();
        serverPluginManager.register(StatisticsEntry.class, memoryEntry);
        // This registration is what later brings the memory store into the collector during init.
        serverPluginManager.register(StatisticsMemory.class, memoryStore);
        MemoryDataContainer memory = new MemoryDataContainer();
        serverPluginManager.register(DataContainer.class, memory);
        MemoryUsageContainer memoryUsage = new MemoryUsageContainer(memoryStore);
        serverPluginManager.register(DataContainer.class, memoryUsage);
        memoryEntry.addDataContainer(memory.getExtensionName());
        memoryEntry.addDataContainer(memoryUsage.getExtensionName());
        // Jobs
        JobStatisticsEntry jobEntry = new JobStatisticsEntry(jobStore);
        serverPluginManager.register(StatisticsEntry.class, jobEntry);
        serverPluginManager.register(StatisticsMemory.class, jobStore);
        JobDataContainer jobData = new JobDataContainer(jobStore);
        serverPluginManager.register(DataContainer.class, jobData);
        JobStatusContainer jobStatus = new JobStatusContainer(jobStore);
        serverPluginManager.register(DataContainer.class, jobStatus);
        jobEntry.addDataContainer(jobData.getExtensionName());
        jobEntry.addDataContainer(jobStatus.getExtensionName());


        // The GUI module is given the statistics permission defined above.
        module = new StatisticsModule(PERMISSION);
        serverPluginManager.register(IModule.class, module);
        serverPluginManager.register(PluginServlet.class, servlet = new StatisticsServlet());
        serverPluginManager.register(PluginServlet.class, new EmbeddingApiServlet());

        // theme is only an optional dependency, so its ThemeResource extensions are registered
        // just when that plugin is loaded.
        if (serverPluginManager.isPluginLoaded("theme"))
        {
            // Register basic css
            serverPluginManager.register(ThemeResource.class, new ThemeResource(100, "remotegui", getClass().getResource("resources/css/statistics.less")));

            // Register additional css
            serverPluginManager.register(ThemeResource.class, new ThemeResource(100, "remotegui", getClass().getResource("resources/css/statistics-sprites.less")));
        }

        // Register flotr2
        CombinedFile file = new CombinedFile("application/x-javascript; charset=utf-8; nostrict");
        // Unlike the other scripts, the bundled chart library uses a content type that ends in
        // nostrict.
        file.add(getClass(), "resources/js/flotr2.min.js");
        serverPluginManager.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", "statistics.flotr2.js", file));

        // Register core js
        file = new CombinedFile("application/x-javascript; charset=utf-8");
        file.add(getClass(), "resources/js/statisticsFactory.js");
        file.add(getClass(), "resources/js/controller.js");
        // The client message bundle is appended to the core script so the client code can read
        // localized texts.
        file.addMessages(CLIENT_MSG);
        serverPluginManager.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", "statisticsCore.js", file));

        // Register widgets
        file = new CombinedFile("application/x-javascript; charset=utf-8");
        file.add(getClass(), "resources/js/rendererstatistics.js");
        serverPluginManager.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", "statisticsWidgets.js", file));

        // Register embedding api
        file = new CombinedFile("application/x-javascript; charset=utf-8");
        file.add(getClass(), "server/embeddingapi/embeddedstatisticsapp.js");
        serverPluginManager.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", "embeddedstatisticsapp.js", file));

        // Register themes
        file = new CombinedFile("text/css; charset=utf-8");
        serverPluginManager.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", 100, "defaulttheme.css", file));
        file.add(getClass(), "resources/css/statistics.css");

        // Register client html files
        file = new CombinedFile("text/html; charset=utf-8");
        serverPluginManager.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", 100, "statisticentry.html", file));
        file.add(getClass(), "resources/statisticentry.html");
        file = new CombinedFile("text/html; charset=utf-8");
        serverPluginManager.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", 100, "statisticdatacontainer.html", file));
        file.add(getClass(), "resources/statisticdatacontainer.html");

        file = new CombinedFile("text/html; charset=utf-8");
        serverPluginManager.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", 100, "chartcontainer.html", file));
        file.add(getClass(), "resources/chartcontainer.html");
        file = new CombinedFile("text/html; charset=utf-8");
        serverPluginManager.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", 100, "tablecontainer.html", file));
        file.add(getClass(), "resources/tablecontainer.html");
        file = new CombinedFile("text/html; charset=utf-8");
        serverPluginManager.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", 100, "descriptioncontainer.html", file));
        file.add(getClass(), "resources/descriptioncontainer.html");
        file = new CombinedFile("text/html; charset=utf-8");
        serverPluginManager.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", 100, "summarycontainer.html", file));
        file.add(getClass(), "resources/summarycontainer.html");
        file = new CombinedFile("text/html; charset=utf-8");
        serverPluginManager.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", 100, "externallinks.html", file));
        file.add(getClass(), "resources/externallinks.html");

        // EventLog
        serverPluginManager.register(StatisticsEntry.class, new EventLogStatisticsEntry());
        // These five descriptions are only registered here; init turns each of them into a table
        // container and an entry.
        serverPluginManager.register(EventLogDescription.class, new SystemEventLogDescription());
        serverPluginManager.register(EventLogDescription.class, new SecurityEventLogDescription());
        serverPluginManager.register(EventLogDescription.class, new UsersAndGroupsEventLog());
        serverPluginManager.register(EventLogDescription.class, new JobManagerEventLogDescription());
        serverPluginManager.register(EventLogDescription.class, new WebServerErrorEventLogDescription());
        // taskplanner is optional as well, so the event log job factory is registered only when it
        // is loaded.
        if (serverPluginManager.isPluginLoaded("taskplanner"))
        {
            serverPluginManager.register(JobFactory.class, new EventLogJobFactory());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(ServerPluginManager serverPluginManager)
    {
        DynamicExtensionManager manager = DynamicExtensionManager.getInstance();
        // Reads from the dynamic extension manager, so descriptions registered by other plugins
        // also get a table. Each description becomes an EventLogDataTable registered as a
        // DataContainer, wrapped in an EventLogTableEntry.
        for (EventLogDescription description : manager.get(EventLogDescription.class))
        {
            EventLogDataTable tableData = new EventLogDataTable(description);
            manager.register(DataContainer.class, tableData);
            manager.register(StatisticsEntry.class, new EventLogTableEntry(tableData));
        }
        // Covers every registered memory: the user listener, the memory store, the job store and
        // any added by other plugins.
        for (StatisticsMemory memory : serverPluginManager.get(StatisticsMemory.class))
        {
            recorder.addMemory(memory);
        }

        // The collector receives all of its memories before prepare and start are called on it.
        servlet.initialize();
        recorder.prepare();
        recorder.start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
        // reset can arrive before registerExtension has created the collector, so a null collector
        // is simply skipped.
        if (recorder != null)
        {
            recorder.stop();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restart()
    {
        if (recorder != null)
        {
            // restart calls start again on the same collector that reset stopped.
            recorder.start();
        }
    }
}
