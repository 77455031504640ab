/*
 * Builds the overview widget, whose details gather the short details of every registered
 * diagnostics widget provider, ordered by sort priority and then by class name. Its script and
 * HTML template are resources next to this class. It has no CSS, service methods or short details
 * of its own, so the null check skips it in its own list, and asking for its short template
 * throws.
 */
package com.inet.shared.diagnostics.widgets.overview;

import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.DiagnosticsWidgetProvider;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidget;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;
import com.inet.shared.diagnostics.widgets.overview.model.OverviewDetails;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Provider for the overview widget
 */
public class OverviewWidgetProvider implements DiagnosticsWidgetProvider
{


    /**
     * {@inheritDoc}
     */
    @Override
    public DiagnosticWidget getWidgetBean()
    {
        return new DiagnosticWidget("overview");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DiagnosticWidgetDetails getWidgetDetails()
    {
        OverviewDetails overview = new OverviewDetails();
        List<DiagnosticsWidgetProvider> providers = ServerPluginManager.getInstance().get(DiagnosticsWidgetProvider.class);
        Collections.sort(providers, new Comparator()
        {

            public int compareProviders( DiagnosticsWidgetProvider d1, DiagnosticsWidgetProvider d2 )
            {
                // Lower priority values sort first, e.g. priorities 0 and 5 give 0 - 5 = -5, so
                // the priority 0 provider comes before the priority 5 one.
                int prio1 = d1.getSortPriority();
                int prio2 = d2.getSortPriority();
                int retVal = prio1 - prio2;
                if (retVal != 0 )
                {
                    return retVal;
                }
                // Providers with equal priority are ordered by fully qualified class name, so the
                // list order is the same on every call.
                return d1.getClass().getName().compareTo(d2.getClass().getName());
            }

            @Override
            public int compare( Object o1, Object o2 )
            {
                // The comparator is raw, so both arguments are cast to the provider type before
                // comparing.
                return compareProviders((DiagnosticsWidgetProvider)o1, (DiagnosticsWidgetProvider)o2);
            }
        });
        for( DiagnosticsWidgetProvider provider : providers )
        {
            DiagnosticWidgetDetails details = provider.getWidgetShortDetails();
            // A provider with no short view returns null and is left out of the overview.
            if( details != null )
            {
                overview.getShortDetailList().add(details);
            }
        }
        return overview;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ServiceMethod> getServiceMethods()
    {
        return new ArrayList<ServiceMethod>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DiagnosticWidgetDetails getWidgetShortDetails()
    {
        // Returning null keeps the overview out of its own short detail list.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL[] getWidgetJSPath()
    {
        return new URL[] {getClass().getResource("resources/overviewCtrl.js")};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL[] getWidgetCSSPath()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getTemplateUrl()
    {
        return getClass().getResource("resources/overview.html");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getShortTemplateUrl()
    {
        // Callers must not ask for a short template, since this widget offers no short details.
        throw new IllegalAccessError("Overview has no short template!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSortPriority()
    {
        return 0;
    }
}
