/*
 * Registers the diagnostics plugin's server pieces with the plugin manager and drives one memory
 * statistics sampler through the plugin lifecycle. registerExtension wires up the diagnostics
 * widgets, dump extensions, benchmark tasks, the module and the servlet, plus the client scripts
 * and styles bundled into combined files. Some registrations depend on the optional theme,
 * taskplanner and dashboard plugins being loaded. init then registers the servlet's service
 * methods and starts the sampler; reset stops it and restart stops and starts it again. The
 * sampler instance is shared by the information widget and the memory benchmark task, so both see
 * the same statistics.
 */
package com.inet.shared.diagnostics;

import com.inet.classloader.I18nMessages;
import com.inet.file.CombinedFileDescription;
import com.inet.file.FileCombiner.CombinedFile;
import com.inet.file.JavaScriptModule;
import com.inet.http.PluginServlet;
import com.inet.permissions.Permission;
import com.inet.plugin.Executable;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.remote.gui.IModule;
import com.inet.shared.diagnostics.dashboard.ErrorLogDashboardWidget;
import com.inet.shared.diagnostics.dashboard.ThreadCpuWidget;
import com.inet.shared.diagnostics.server.DiagnosticsModule;
import com.inet.shared.diagnostics.server.DiagnosticsServlet;
import com.inet.shared.diagnostics.server.taskplanner.diskspace.FreeDiskSpaceJobFactory;
import com.inet.shared.diagnostics.shared.BenchmarkTask;
import com.inet.shared.diagnostics.shared.DiagnosticsWidgetProvider;
import com.inet.shared.diagnostics.shared.DumpWidgetExtension;
import com.inet.shared.diagnostics.shared.SupportDataExtension;
import com.inet.shared.diagnostics.widgets.benchmark.BenchmarkWidgetProvider;
import com.inet.shared.diagnostics.widgets.benchmark.tasks.clientserver.DownloadBenchmarkTask;
import com.inet.shared.diagnostics.widgets.benchmark.tasks.clientserver.UploadBenchmarkTask;
import com.inet.shared.diagnostics.widgets.benchmark.tasks.cpu.CpuBenchmarkTask;
import com.inet.shared.diagnostics.widgets.benchmark.tasks.cpuspeed.CpuSpeedBenchmarkTask;
import com.inet.shared.diagnostics.widgets.benchmark.tasks.harddisk.HarddiskBenchmarkTask;
import com.inet.shared.diagnostics.widgets.benchmark.tasks.iospeed.IoSpeedBenchmarkTask;
import com.inet.shared.diagnostics.widgets.benchmark.tasks.memory.MemoryBenchmarkTask;
import com.inet.shared.diagnostics.widgets.dump.DumpWidgetProvider;
import com.inet.shared.diagnostics.widgets.dump.HeapDumpExtension;
import com.inet.shared.diagnostics.widgets.dump.SessionDumpWidget;
import com.inet.shared.diagnostics.widgets.dump.ThreadDumpWidget;
import com.inet.shared.diagnostics.widgets.information.InformationWidgetProvider;
import com.inet.shared.diagnostics.widgets.information.MemoryStatsSampler;
import com.inet.shared.diagnostics.widgets.jobs.JobsDiagnosticsWidget;
import com.inet.shared.diagnostics.widgets.logging.LoggingWidgetProvider;
import com.inet.shared.diagnostics.widgets.overview.OverviewWidget;
import com.inet.shared.diagnostics.widgets.sampler.CpuSamplerSupportData;
import com.inet.shared.diagnostics.widgets.sampler.CpuSamplerWidget;
import com.inet.shared.diagnostics.widgets.support.ContactSupportWidget;
import com.inet.shared.diagnostics.widgets.webserver.WebServerErrorWidgetProvider;
import com.inet.dashboard.api.DashboardWidget;
import com.inet.theme.server.ThemeResource;

import java.net.URL;

/**
 * Diagnostics View for System information
 */
@PluginInfo(
        id = "diagnostics",
        dependencies = "remotegui",
        initAfter = "remotegui",
        optionalDependencies = "help;theme;taskplanner;mail;dashboard",
        internal = "",
        version = "26.10.213",
        group = "administration",
        packages = "com.inet.shared.diagnostics.shared;com.inet.shared.diagnostics.widgets",
        icon = "com/inet/shared/diagnostics/resources/img/diagnostics_48.png")
public class DiagnosticsPlugin implements ServerPlugin {

    /**
     * Set in registerExtension once the servlet API check has passed; it is otherwise left null.
     */
    private DiagnosticsModule diagnosticsModule;
    /**
     * Stays null when registerExtension returns early because the servlet API is absent; init
     * relies on that null to skip registering service methods.
     */
    private DiagnosticsServlet servlet;

    /**
     * Publish the i18n resources.
     */
    public static final I18nMessages MSG = new I18nMessages("com.inet.shared.diagnostics.server.i18n.diagnostics", DiagnosticsPlugin.class);

    /**
     * Publish the i18n resources for client side.
     */
    public static final I18nMessages MSG_CLIENT = new I18nMessages("com.inet.shared.diagnostics.resources.i18n.LanguageResources", DiagnosticsPlugin.class);

    /**
     * Publish the i18n resources for Usermenu.
     */
    public static final I18nMessages MSG_USER_MENU = new I18nMessages("com.inet.shared.diagnostics.resources.i18n.usermenu.UserMenuResources", DiagnosticsPlugin.class);

    // memory statistics sampler shared by the information widget and the memory benchmark
    private MemoryStatsSampler memorySampler = new MemoryStatsSampler(10000);

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerHelp(HelpProviderContainer container) {
        // Each help provider is tied to a permission obtained through valueOfExistingOrCreate.
        // This diagnostics entry passes an empty string array as the second argument.
        container.add(new HelpProviderImpl("diagnostics", 9300, Permission.valueOfExistingOrCreate("configuration")) {}, new String[]{});
        // The task planner help gets its own permission and passes "taskplanner" in the string
        // array, unlike the diagnostics entry above.
        container.add(new HelpProviderImpl("taskplanner", 9305, Permission.valueOfExistingOrCreate("taskplanner")) {}, new String[]{"taskplanner"});
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtension(ServerPluginManager spm) {
        // Without the servlet API nothing in this method is registered, including the module,
        // servlet, widgets and scripts. servlet then stays null, which init checks for.
        if (!ServerPluginManager.IS_SERVLET_API) {
            return;
        }
        // Each DiagnosticsWidgetProvider registered here is a separate widget for the diagnostics
        // view.
        spm.register(DiagnosticsWidgetProvider.class, new OverviewWidget());
        // Receives the shared sampler field, so its figures come from the same instance that init
        // starts and reset stops.
        spm.register(DiagnosticsWidgetProvider.class, new InformationWidgetProvider(memorySampler));
        spm.register(DiagnosticsWidgetProvider.class, new LoggingWidgetProvider());
        spm.register(DiagnosticsWidgetProvider.class, new BenchmarkWidgetProvider());
        spm.register(DiagnosticsWidgetProvider.class, new DumpWidgetProvider());
        spm.register(DiagnosticsWidgetProvider.class, new JobsDiagnosticsWidget());
        // Kept in a local so the very same instance is both registered as a widget and handed to
        // the support data extension below.
        CpuSamplerWidget samplerWidget = new CpuSamplerWidget();
        spm.register(DiagnosticsWidgetProvider.class, samplerWidget);
        // CpuSamplerSupportData is built on the widget instance registered just above, not on a
        // new one.
        spm.register(SupportDataExtension.class, new CpuSamplerSupportData(samplerWidget));
        spm.register(DiagnosticsWidgetProvider.class, new WebServerErrorWidgetProvider());
        spm.register(DiagnosticsWidgetProvider.class, new ContactSupportWidget());

        // These DumpWidgetExtension entries cover the heap, thread and session dumps.
        spm.register(DumpWidgetExtension.class, new HeapDumpExtension());
        spm.register(DumpWidgetExtension.class, new ThreadDumpWidget());
        spm.register(DumpWidgetExtension.class, new SessionDumpWidget());

        // Benchmark tasks are registered one by one under BenchmarkTask.
        spm.register(BenchmarkTask.class, new CpuBenchmarkTask());
        spm.register(BenchmarkTask.class, new CpuSpeedBenchmarkTask());
        spm.register(BenchmarkTask.class, new IoSpeedBenchmarkTask());
        // The memory benchmark shares the sampler instance with the information widget.
        spm.register(BenchmarkTask.class, new MemoryBenchmarkTask(memorySampler));
        spm.register(BenchmarkTask.class, new HarddiskBenchmarkTask());
        spm.register(BenchmarkTask.class, new UploadBenchmarkTask());
        spm.register(BenchmarkTask.class, new DownloadBenchmarkTask());

        diagnosticsModule = new DiagnosticsModule();
        // The module instance is also stored in the diagnosticsModule field.
        spm.register(IModule.class, diagnosticsModule);
        // The field is assigned inline so that init can call registerServiceMethods on the registered
        // instance.
        spm.register(PluginServlet.class, servlet = new DiagnosticsServlet());

        // The theme style sheets are registered only when the theme plugin is loaded. All five use
        // the same priority and target "remotegui", and each is resolved relative to this class's
        // package.
        if (spm.isPluginLoaded("theme")) {
            spm.register(ThemeResource.class, new ThemeResource(100, "remotegui", getClass().getResource("resources/css/diagnostics.less")));
            spm.register(ThemeResource.class, new ThemeResource(100, "remotegui", getClass().getResource("widgets/benchmark/resources/benchmark.less")));
            spm.register(ThemeResource.class, new ThemeResource(100, "remotegui", getClass().getResource("widgets/jobs/resources/jobs.less")));
            spm.register(ThemeResource.class, new ThemeResource(100, "remotegui", getClass().getResource("widgets/logging/resources/logging.less")));
            spm.register(ThemeResource.class, new ThemeResource(100, "remotegui", getClass().getResource("widgets/support/resources/contactsupport.less")));
        }

        // Free disk space jobs are registered only when the task planner plugin is loaded.
        if (spm.isPluginLoaded("taskplanner")) {
            FreeDiskSpaceJobFactory.registerAll(spm);
        }

        // A JavaScript combined file that starts with no URLs; the user menu script and its client
        // messages are then added to it. It is registered into "remotegui.lib.js" with an explicit
        // priority.
        CombinedFile combinedUserMenu = new CombinedFile("application/x-javascript; charset=utf-8", new URL[0]);
        combinedUserMenu.add(getClass(), "resources/js/usermenu.js");
        combinedUserMenu.addMessages(MSG_USER_MENU);
        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", 200, "remotegui.lib.js", combinedUserMenu));

        // The core diagnostics scripts are combined with the client message bundle into
        // "diagnosticsCore.js" for remotegui. This registration uses the constructor without a
        // priority.
        CombinedFile combinedDiagnosticsCorefile = new CombinedFile("application/x-javascript; charset=utf-8", new URL[0]);
        combinedDiagnosticsCorefile.add(getClass(), "resources/js/controller.js");
        combinedDiagnosticsCorefile.add(getClass(), "resources/js/directives.js");
        combinedDiagnosticsCorefile.add(getClass(), "resources/js/timeformat.js");
        combinedDiagnosticsCorefile.add(getClass(), "resources/js/global.js");
        combinedDiagnosticsCorefile.addMessages(MSG_CLIENT);
        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", "diagnosticsCore.js", combinedDiagnosticsCorefile));

        // Registered as "diagnosticsWidgets.js" for remotegui; this method adds no files to it.
        CombinedFile combinedDiagnosticsWidgetsJsfile = new CombinedFile("application/x-javascript; charset=utf-8", new URL[0]);
        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", "diagnosticsWidgets.js", combinedDiagnosticsWidgetsJsfile));

        // A CSS combined file registered into "defaulttheme.css" with its own priority; the
        // diagnostics stylesheet is added to it afterwards.
        CombinedFile combinedDefaultThemeCSSfile = new CombinedFile("text/css; charset=utf-8", new URL[0]);
        spm.register(CombinedFileDescription.class, new CombinedFileDescription("remotegui", 100, "defaulttheme.css", combinedDefaultThemeCSSfile));
        combinedDefaultThemeCSSfile.add(getClass(), "resources/css/diagnostics.css");

        // Each contact support script is registered as a separate JavaScript module, resolved
        // relative to ContactSupportWidget.
        JavaScriptModule.registerJavaScriptModule(spm, ContactSupportWidget.class, "/com/inet/shared/diagnostics/widgets/support/resources/contact-support.js");
        JavaScriptModule.registerJavaScriptModule(spm, ContactSupportWidget.class, "/com/inet/shared/diagnostics/widgets/support/resources/contact-support-panel.js");
        JavaScriptModule.registerJavaScriptModule(spm, ContactSupportWidget.class, "/com/inet/shared/diagnostics/widgets/support/resources/contact-support-selection.js");
        JavaScriptModule.registerJavaScriptModule(spm, ContactSupportWidget.class, "/com/inet/shared/diagnostics/widgets/support/resources/contact-support-files.js");
        // The dashboard widgets are registered through a callback that the plugin manager runs
        // only if the dashboard plugin is loaded.
        spm.runIfPluginLoaded("dashboard", new Executable()
        {
            @Override
            public void execute()
            {
                spm.register(DashboardWidget.class, new ErrorLogDashboardWidget());
                spm.register(DashboardWidget.class, new ThreadCpuWidget());
            }
        });

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(ServerPluginManager spm) {
        // The null check covers the case where registerExtension returned before creating the
        // servlet.
        if (servlet != null) {
            servlet.registerServiceMethods();
        }
        // The sampler is started even when the servlet API is absent, since it is created with the
        // plugin and not in registerExtension.
        memorySampler.start();
    }

    @Override
    public void reset() {
        // Stops the shared sampler, which affects both the information widget and the memory
        // benchmark.
        memorySampler.stop();
    }

    @Override
    public void restart() {
        // Restart reuses the same sampler instance, stopping it before it is started again.
        memorySampler.stop();
        memorySampler.start();
    }

}
