/*
 * Registers the statistics feature with the plugin manager and starts its data collection.
 * registerExtension builds three shared collectors (logged-in users, memory load, finished jobs),
 * each registered as a StatisticsMemory and handed to the entries and charts that display it, plus
 * servlets, a module, theme styles, client script bundles, HTML templates and event log
 * descriptions. init then needs the fields set by registerExtension: it builds a table and entry
 * for each event log description, hands every registered StatisticsMemory to the backup manager,
 * loads the backup and starts the manager. reset stops the manager and restart starts it again.
 */
package com.inet.shared.statistics;

import com.inet.authentication.LoginListener;
import com.inet.classloader.I18nMessages;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner;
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
import com.inet.shared.statistics.eventlog.EventLogEntry;
import com.inet.shared.statistics.eventlog.EventLogTableEntry;
import com.inet.shared.statistics.eventlog.JobManagerEventLogDescription;
import com.inet.shared.statistics.eventlog.SecurityEventLogDescription;
import com.inet.shared.statistics.eventlog.SystemEventLogDescription;
import com.inet.shared.statistics.eventlog.UsersAndGroupsEventLog;
import com.inet.shared.statistics.eventlog.WebServerErrorEventLogDescription;
import com.inet.shared.statistics.eventlog.taskplanner.job.EventLogExportJobFactory;
import com.inet.shared.statistics.server.StatisticsBackupManager;
import com.inet.shared.statistics.server.StatisticsModule;
import com.inet.shared.statistics.server.StatisticsServlet;
import com.inet.shared.statistics.server.embeddingapi.EmbeddedStatisticsServlet;
import com.inet.shared.statistics.server.entries.jobs.JobsBarChart;
import com.inet.shared.statistics.server.entries.jobs.JobsEntry;
import com.inet.shared.statistics.server.entries.jobs.JobsTable;
import com.inet.shared.statistics.server.entries.jobs.LastFinishedJobs;
import com.inet.shared.statistics.server.entries.memory.MemoryEntry;
import com.inet.shared.statistics.server.entries.memory.MemoryLineChart;
import com.inet.shared.statistics.server.entries.memory.MemoryLoadStatistics;
import com.inet.shared.statistics.server.entries.memory.MemoryPieChart;
import com.inet.shared.statistics.server.entries.users.LoggedInUsersChart;
import com.inet.shared.statistics.server.entries.users.LoggedInUsersStatistic;
import com.inet.shared.statistics.server.entries.users.UserLoginTable;
import com.inet.shared.statistics.server.entries.users.UsersStatisticEntry;
import com.inet.taskplanner.server.api.job.JobFactory;
import com.inet.theme.server.ThemeResource;

import jakarta.servlet.http.HttpSessionListener;

import java.net.URL;

/**
 * The Statistic Plugin
 */
@PluginInfo( id = "statistics", //
              dependencies = "remotegui", //
              initAfter = "remotegui", //
              optionalDependencies = "help;theme;taskplanner",
              internal = "", //
              version = "26.10.199", //
              group = "applications;administration", //
              flags = "optional", //
              packages = "com.inet.shared.statistics.api;com.inet.shared.statistics.eventlog", //
              icon = "com/inet/shared/statistics/resources/img/statistics_48.png"
)
public class StatisticsPlugin implements ServerPlugin
{

    /**
     * Created in registerExtension, so it stays null until then; reset and restart check for null
     * so that calling them before registration does nothing.
     */
    private StatisticsBackupManager statisticsService = null;

    /**
     * Only assigned and registered in registerExtension; nothing else in this class reads it.
     */
    private StatisticsModule statisticsModule;

    /**
     * Kept so init can call registerServiceMethods on it; if init ran before registerExtension,
     * that call would throw a NullPointerException.
     */
    private StatisticsServlet statisticsServlet;

    /**
     * Permission to see the statistic page.
     */
    public static final Permission PERMISSION = SystemPermissionManager.add("statistics", "administration", null, 6600, false, StatisticsPlugin.class);

    /**
     * Localized messages used in the GUI.
     */
    public static final I18nMessages CLIENT_MSG = new I18nMessages("com.inet.shared.statistics.resources.i18n.LanguageResources", StatisticsPlugin.class);

    /**
     * server Messages
     */
    public static final I18nMessages MSG = new I18nMessages("com.inet.shared.statistics.server.i18n.StatisticsMessage", StatisticsPlugin.class);

    /**
     * The logger.
     */
    public static final Logger LOGGER = LogManager.getLogger("Statistics");

    /**
     * One instance is shared by every users component: it is registered as LoginListener,
     * StatisticsMemory and HttpSessionListener, and passed to the entry, chart and table, so all
     * of them see the same collected data.
     */
    private LoggedInUsersStatistic userStatistics = new LoggedInUsersStatistic( );

    /**
     * Shared by the memory line chart and, through its StatisticsMemory registration, by the
     * backup manager; the pie chart and MemoryEntry get no reference to it.
     */
    private MemoryLoadStatistics memoryStatistics = new MemoryLoadStatistics(10000);

    /**
     * Shared by JobsEntry, the bar chart and the jobs table, and registered as a StatisticsMemory
     * for backup.
     */
    private LastFinishedJobs jobStatistics = new LastFinishedJobs();

    /**
     * Adds two help providers, both gated by PERMISSION. Each is created as an anonymous subclass
     * with an empty body.
     */
    @Override
    public void registerHelp( HelpProviderContainer helpProviderContainer )
    {
        HelpProviderImpl help = new HelpProviderImpl( "statistics", 9060, PERMISSION )
        {
        };
        helpProviderContainer.add( help );

        // The second provider is added together with the extra argument "taskplanner", the same id
        // this plugin lists among its optional dependencies.
        helpProviderContainer.add( new HelpProviderImpl("taskplanner", 9065, PERMISSION)
        {
        }, "taskplanner" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtension( ServerPluginManager spm )
    {
        // register backup service
        statisticsService = new StatisticsBackupManager();
        // StatisticsMemory.getUpdatedValue looks the manager up again through getSingleInstance
        // with this class, so this registration must exist before any memory asks for its value.
        spm.register( StatisticsBackupManager.class, statisticsService );

        // user Statistics
        spm.register( LoginListener.class, userStatistics);
        // Registering the collector as StatisticsMemory is what lets init's loop hand it to the
        // backup manager.
        spm.register( StatisticsMemory.class, userStatistics);
        spm.register( HttpSessionListener.class, userStatistics);
        UsersStatisticEntry usersEntry = new UsersStatisticEntry(userStatistics);
        spm.register(StatisticsEntry.class, usersEntry);
        LoggedInUsersChart loggedInUsersChart = new LoggedInUsersChart(userStatistics);
        spm.register(DataContainer.class, loggedInUsersChart);
        UserLoginTable userLoginTable = new UserLoginTable(userStatistics);
        spm.register(DataContainer.class, userLoginTable);
        // Links the entry to its chart and table by extension name; StatisticsEntry documents that
        // its container ids map to DataContainer.getExtensionName. This entry uses addContainerId,
        // while the memory and jobs entries use addDataContainerId.
        usersEntry.addContainerId(loggedInUsersChart.getExtensionName());
        usersEntry.addContainerId(userLoginTable.getExtensionName());

        // Memory Statistic
        MemoryEntry memoryEntry = new MemoryEntry();
        spm.register(StatisticsEntry.class, memoryEntry);
        // The memory collector reaches the backup manager only through this registration, because
        // MemoryEntry is constructed without it.
        spm.register( StatisticsMemory.class, memoryStatistics);
        MemoryPieChart memoryPieChart = new MemoryPieChart();
        spm.register(DataContainer.class, memoryPieChart);
        MemoryLineChart memoryLineChart = new MemoryLineChart(memoryStatistics);
        spm.register(DataContainer.class, memoryLineChart);
        // Adds the pie chart id first and the line chart id second, in the same order the
        // containers were registered.
        memoryEntry.addDataContainerId(memoryPieChart.getExtensionName());
        memoryEntry.addDataContainerId(memoryLineChart.getExtensionName());

        // job statistics
        JobsEntry jobsEntry = new JobsEntry( jobStatistics );
        spm.register(StatisticsEntry.class, jobsEntry);
        spm.register(StatisticsMemory.class, jobStatistics);
        JobsBarChart jobsBarChart = new JobsBarChart(jobStatistics);
        spm.register(DataContainer.class, jobsBarChart);
        JobsTable jobsTable = new JobsTable(jobStatistics);
        spm.register(DataContainer.class, jobsTable);
        // Same pattern as the users and memory entries: the entry refers to its bar chart and
        // table only through their extension names.
        jobsEntry.addDataContainerId(jobsBarChart.getExtensionName());
        jobsEntry.addDataContainerId(jobsTable.getExtensionName());

        //Add Statistic Module
        statisticsModule = new StatisticsModule(PERMISSION);
        // The module gets the same PERMISSION that guards the help pages.
        spm.register(IModule.class, statisticsModule);

        // The assignment inside the call keeps a reference to this servlet for init; the embedded
        // servlet on the next line is registered but not kept.
        spm.register( PluginServlet.class, statisticsServlet = new StatisticsServlet() );
        spm.register( PluginServlet.class, new EmbeddedStatisticsServlet() );
        // add less file to css
        if(spm.isPluginLoaded( "theme" )) {
            spm.register( ThemeResource.class, new ThemeResource(100, "remotegui", getClass().getResource("resources/css/statistics.less") ) );
            spm.register( ThemeResource.class, new ThemeResource(100, "remotegui", getClass().getResource("resources/css/statistics-sprites.less") ) );
        }
        // combine all statistic js file to one for the client
        FileCombiner.CombinedFile combinedFile = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8", new URL[]{} );
        combinedFile.add( getClass(), "resources/js/statisticsFactory.js" );
        combinedFile.add( getClass(), "resources/js/controller.js" );
        // Puts the CLIENT_MSG localized strings into the same bundle as the scripts.
        combinedFile.addMessages( CLIENT_MSG );
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", "statisticsCore.js",  combinedFile));

        FileCombiner.CombinedFile widgets = new FileCombiner.CombinedFile( "application/x-javascript; charset=utf-8", new URL[]{});
        widgets.add(this.getClass(), "resources/js/rendererstatistics.js");
        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", "statisticsWidgets.js", widgets ));

        // js file for the embedded statistics app
        FileCombiner.CombinedFile embeddedStatisticsAPICombinedFile = new FileCombiner.CombinedFile("application/x-javascript; charset=utf-8", new URL[]{});
        embeddedStatisticsAPICombinedFile.add(
                this.getClass(), "server/embeddingapi/embeddedstatisticsapp.js");
        spm.register(CombinedFileDescription.class,
                new CombinedFileDescription("remotegui", "embeddedstatisticsapp.js", embeddedStatisticsAPICombinedFile));

        //Fragments
        FileCombiner.CombinedFile css = new FileCombiner.CombinedFile( "text/css; charset=utf-8", new URL[]{});
        // Unlike the script bundles, this one is registered first and its stylesheet added
        // afterwards, and its descriptor takes an extra argument of 100.
        spm.register( CombinedFileDescription.class, new CombinedFileDescription( "remotegui", 100, "defaulttheme.css", css ) );
        css.add(this.getClass(), "resources/css/statistics.css");
        // html templates
        FileCombiner.CombinedFile statisticEntry = new FileCombiner.CombinedFile( "text/html; charset=utf-8", new URL[]{});
        spm.register(CombinedFileDescription.class,
                new CombinedFileDescription("remotegui", 100, "statisticentry.html", statisticEntry));
        statisticEntry.add(this.getClass(), "resources/statisticentry.html");


        FileCombiner.CombinedFile statisticDataContainer = new FileCombiner.CombinedFile( "text/html; charset=utf-8", new URL[]{});
        spm.register(CombinedFileDescription.class,
                     new CombinedFileDescription("remotegui", 100, "statisticdatacontainer.html", statisticDataContainer));
        statisticDataContainer.add(this.getClass(), "resources/statisticdatacontainer.html");

        FileCombiner.CombinedFile statisticChart = new FileCombiner.CombinedFile( "text/html; charset=utf-8", new URL[]{});
        spm.register(CombinedFileDescription.class,
                new CombinedFileDescription("remotegui", 100, "chartcontainer.html", statisticChart));
        statisticChart.add(this.getClass(), "resources/chartcontainer.html");

        FileCombiner.CombinedFile statisticTable = new FileCombiner.CombinedFile( "text/html; charset=utf-8", new URL[]{});
        spm.register(CombinedFileDescription.class,
                new CombinedFileDescription("remotegui", 100, "tablecontainer.html", statisticTable));
        statisticTable.add(this.getClass(), "resources/tablecontainer.html");

        FileCombiner.CombinedFile statisticDescription = new FileCombiner.CombinedFile( "text/html; charset=utf-8", new URL[]{});
        spm.register(CombinedFileDescription.class,
                new CombinedFileDescription("remotegui", 100, "descriptioncontainer.html", statisticDescription));
        statisticDescription.add(this.getClass(), "resources/descriptioncontainer.html");

        FileCombiner.CombinedFile statisticSummary = new FileCombiner.CombinedFile( "text/html; charset=utf-8", new URL[]{});
        spm.register(CombinedFileDescription.class,
                new CombinedFileDescription("remotegui", 100, "summarycontainer.html", statisticSummary));
        statisticSummary.add(this.getClass(), "resources/summarycontainer.html");

        FileCombiner.CombinedFile statisticExternalLinks = new FileCombiner.CombinedFile( "text/html; charset=utf-8", new URL[]{});
        spm.register(CombinedFileDescription.class,
                new CombinedFileDescription("remotegui", 100, "externallinks.html", statisticExternalLinks));
        statisticExternalLinks.add(this.getClass(), "resources/externallinks.html");

        //EventLog
        spm.register( StatisticsEntry.class, new EventLogEntry() );
        spm.register( EventLogDescription.class, new SystemEventLogDescription() );
        spm.register( EventLogDescription.class, new SecurityEventLogDescription() );
        spm.register( EventLogDescription.class, new UsersAndGroupsEventLog() );
        spm.register( EventLogDescription.class, new JobManagerEventLogDescription() );
        spm.register( EventLogDescription.class, new WebServerErrorEventLogDescription());
        // Only with the taskplanner plugin loaded is the event log export job factory registered,
        // matching its optional dependency.
        if(spm.isPluginLoaded( "taskplanner" )) {
            spm.register( JobFactory.class, new EventLogExportJobFactory() );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init( ServerPluginManager spm )
    {
        // Event log descriptions are read from and registered with the DynamicExtensionManager
        // singleton, not with spm.
        DynamicExtensionManager extensionManager = DynamicExtensionManager.getInstance();
        // Use all dynamic EventLogDescriptions and create for each a DataTable and an EventLogTableEntry
        for(EventLogDescription description : extensionManager.get( EventLogDescription.class )) {
            // Each description is wrapped in its own table, and that table in an entry, so every
            // event log appears as its own statistics entry backed by its own data container.
            EventLogDataTable table = new EventLogDataTable( description );
            extensionManager.register(DataContainer.class, table);
            extensionManager.register(StatisticsEntry.class, new EventLogTableEntry(table));
        }

        // register all memory statistics at the backup service
        for(@SuppressWarnings( "rawtypes" ) StatisticsMemory memory : spm.get(StatisticsMemory.class)) {
            statisticsService.registerMemory( memory );
        }
        statisticsServlet.registerServiceMethods();
        // Memories are registered first, then the backup is loaded, then the manager is started;
        // StatisticsMemory documents loadFromBackup as being called before start.
        statisticsService.loadBackup();
        statisticsService.start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
    // Stops the backup manager only if registerExtension has created it.
    if(statisticsService != null) {
        statisticsService.stop();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restart()
    {
    // Starts the same manager instance again; it is not recreated.
    if(statisticsService != null) {
            statisticsService.start();
        }
    }

}
