/*
 * Supplies the server information widget: getWidgetDetails builds a full snapshot of memory, JVM,
 * OS, environment and persistence settings, and getWidgetShortDetails builds a smaller one with
 * memory, uptime and time only. Used and cache memory come from a shared MemoryStatsSampler and
 * reflect its last run, while max memory and uptime are read live. The sampled memory history is
 * thinned by downsample before it is returned. System properties go through getSystemProperty,
 * which turns missing, "unknown" or unreadable values into empty strings.
 */
package com.inet.shared.diagnostics.widgets.information;

import com.inet.http.servlet.ClientLocale;
import com.inet.persistence.Persistence;
import com.inet.persistence.spi.PersistenceURI;
import com.inet.plugin.CoreServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.server.DiagnosticsServlet;
import com.inet.shared.diagnostics.shared.DiagnosticsWidgetProvider;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidget;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;
import com.inet.shared.diagnostics.widgets.information.model.InformationDetails;
import com.inet.shared.diagnostics.widgets.information.model.InformationShortDetails;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Provides the data for the information widget.
 */
public class InformationWidgetProvider implements DiagnosticsWidgetProvider
{

    /**
     * Source of used and cache memory and of the memory history; this class only reads from the
     * sampler and never starts or stops it.
     */
    private MemoryStatsSampler sampler;

    /**
     * Creates a new instance
     * 
     * @param sampler the memory sampler
     */
    public InformationWidgetProvider( MemoryStatsSampler sampler )
    {
        this.sampler = sampler;
    }

    @Override
    public DiagnosticWidget getWidgetBean()
    {
        return new DiagnosticWidget( "information", "stat_serverinfo" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DiagnosticWidgetDetails getWidgetDetails()
    {
        InformationDetails infoBean = new InformationDetails();
        // Used and cache memory are the sampler's last readings and can lag behind; max memory is
        // read live from the runtime.
        infoBean.setCurrentmemoryUsage( sampler.getUsedMemory() );
        infoBean.setMaxmemoryUsage( Runtime.getRuntime().maxMemory() );
        infoBean.setCachememoryUsage( sampler.getCacheMemory() );
        infoBean.setEncoding( Charset.defaultCharset().name() );
        // Empty property values are still joined with spaces and parentheses, so missing parts
        // leave gaps in the text rather than failing.
        infoBean.setJavaVersion( getSystemProperty( "java.version" ) + " (" + getSystemProperty( "os.arch" ) + ") "
            + getSystemProperty( "java.vendor" ) );
        infoBean.setOs( getSystemProperty( "os.name" ) + " " + getSystemProperty( "os.version" ) + " "
            + getSystemProperty( "sun.os.patch.level" ) );
        RuntimeMXBean vm = ManagementFactory.getRuntimeMXBean();
        // The JVM input arguments come first; when start arguments exist, a "<start class>" marker
        // separates them from the JVM arguments.
        infoBean.getVmArguments().addAll( vm.getInputArguments() );
        String[] startArgs = CoreServerPlugin.Start.getArgs();
        if( startArgs.length > 0 )
        {
            infoBean.getVmArguments().add( "<start class>" );
            infoBean.getVmArguments().addAll( Arrays.asList( startArgs ) );
        }
        infoBean.setVmUptime( vm.getUptime() );
        infoBean.setClassPath( vm.getClassPath() );
        infoBean.setLibPath( vm.getLibraryPath() );
        infoBean.setTempDir( getSystemProperty( "java.io.tmpdir" ) );
        infoBean.setUser( getSystemProperty( "user.name" ) );
        infoBean.setTimezone( getSystemProperty( "user.timezone" ) );
        infoBean.setLocale( Locale.getDefault().toString() );
        infoBean.setHomeDir( getSystemProperty( "user.home" ) );
        infoBean.setWorkingDir( getSystemProperty( "user.dir" ) );
        // The time is formatted with short date and time styles in the locale of the requesting
        // client's thread.
        infoBean.setTime( DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT, ClientLocale.getThreadLocale() )
                .format( new Date() ) );
        // getEntries returns a copy, so downsampling never changes the sampler's own history.
        infoBean.setMemoryUsage( downsample( sampler.getEntries() ) );
        infoBean.setEnvironment( System.getenv() );
        infoBean.setPersistenceURI( PersistenceURI.getPersistenceURI() );
        infoBean.setNodeCount( Persistence.getInstance().getNodeCount() );
        // An empty string is used when no SSL settings are configured in the start properties.
        infoBean.setSslSettings(
                ServerPluginManager.getInstance().getStartProperties().getProperty( "SSL.Settings", "" ) );
        return infoBean;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DiagnosticWidgetDetails getWidgetShortDetails()
    {
        InformationShortDetails shortInfoBean = new InformationShortDetails();
        shortInfoBean.setCurrentmemoryUsage( sampler.getUsedMemory() );
        shortInfoBean.setMaxmemoryUsage( Runtime.getRuntime().maxMemory() );
        shortInfoBean.setCachememoryUsage( sampler.getCacheMemory() );
        shortInfoBean.setVmUptime( ManagementFactory.getRuntimeMXBean().getUptime() );
        shortInfoBean
                .setTime( DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT, ClientLocale.getThreadLocale() )
                        .format( new Date() ) );
        shortInfoBean.setMemoryUsage( downsample( sampler.getEntries() ) );
        return shortInfoBean;
    }

    /**
     * Downsample the list of MemoryUsage if DATA_MAX parameter value is lesser than collection of data
     * 
     * @param memoryUsage the current information of memory
     * @return an ArrayList with max possible elements
     */
    private ArrayList<InformationDetails.Entry> downsample( ArrayList<InformationDetails.Entry> memoryUsage )
    {
        // Histories shorter than DATA_MAX are returned unchanged.
        if( memoryUsage.size() < DiagnosticsServlet.DATA_MAX.get() )
        {
            return memoryUsage;
        }

        // Since the size is at least DATA_MAX here, integer division gives an interval of at least
        // 1. For example, 250 entries with DATA_MAX 100 give interval 2, which keeps indexes 0, 2,
        // and so on up to 248, plus the last index 249, plus any entry with a zero total. The
        // result can therefore hold somewhat more than DATA_MAX entries.
        int interval = memoryUsage.size() / DiagnosticsServlet.DATA_MAX.get();
        ArrayList<InformationDetails.Entry> retList = new ArrayList<>();
        for( int i = 0; i < memoryUsage.size(); i++ )
        {
            // Keeps every interval-th entry, counting from index 0.
            if( i % interval == 0 )
            {
                retList.add( memoryUsage.get( i ) );
            }
            else if( i == memoryUsage.size() - 1 )
            {
                // the last element should be always part of the elements which are used in the chart
                retList.add( memoryUsage.get( i ) );
            }
            else if( memoryUsage.get( i ).getTotal() == 0 )
            {
                // keep entries without a total memory value
                retList.add( memoryUsage.get( i ) );
            }
        }
        return retList;
    }

    @Override
    public List<ServiceMethod> getServiceMethods()
    {
        // This widget offers no service methods.
        return null;
    }

    /** {@inheritDoc}*/
    @Override
    public int getSortPriority()
    {
        return 10;
    }

    private static @Nonnull String getSystemProperty( String key )
    {
        try
        {
            String value = System.getProperty( key );
            // Both a missing property and the value "unknown" (in any letter case) become an empty
            // string.
            if( value == null || value.equalsIgnoreCase( "unknown" ) )
                value = "";
            return value;
        }
        catch( Throwable ex )
        {
            // any failure reading the property yields an empty value
        }
        return "";
    }

    /** {@inheritDoc}*/
    @Override
    public URL[] getWidgetJSPath()
    {
        // The scripts are resolved relative to this class's package; getResource yields null for
        // any file that is not found.
        return new URL[]{getClass().getResource( "resources/informationCtrl.js" ), //
                getClass().getResource( "resources/MemoryPieChart.js" ), //
                getClass().getResource( "resources/MemoryUsageChart.js" ), //
        };
    }

    /** {@inheritDoc}*/
    @Override
    public URL[] getWidgetCSSPath()
    {
        // This widget supplies no stylesheet.
        return null;
    }

    /** {@inheritDoc}*/
    @Override
    public URL getTemplateUrl()
    {
        // Template for the full widget view; the short view uses the template below.
        return getClass().getResource( "resources/information.html" );
    }

    /**{@inheritDoc}*/
    @Override
    public URL getShortTemplateUrl()
    {
        return getClass().getResource( "resources/short.html" );
    }

}
