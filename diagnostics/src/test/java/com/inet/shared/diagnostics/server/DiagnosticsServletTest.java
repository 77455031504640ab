/*
 * Registers three providers with priorities 7, 7 and 3 and captures the servlet's service methods
 * by overriding addServiceMethod. It then invokes getWidgetList and checks the order of the test
 * keys in its JSON and in the overview widget details.
 */
package com.inet.shared.diagnostics.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.inet.lib.json.Json;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.DiagnosticsWidgetProvider;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidget;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;
import com.inet.shared.diagnostics.widgets.overview.OverviewWidget;

/**
 * Widget providers are ordered by sort priority, then by class name, in the widget list and in the overview.
 */
public class DiagnosticsServletTest {

    @Test
    @SuppressWarnings( { "unchecked", "rawtypes" } )
    public void providersSortedByPriorityThenClassName() throws Exception {
        ServerPluginManager spm = ServerPluginManager.getInstance();
        // The registration order (Beta, Zeta, Alpha) matches neither the priority order nor the
        // name order, so a correct result cannot come from insertion order.
        spm.register( DiagnosticsWidgetProvider.class, new Beta() );
        spm.register( DiagnosticsWidgetProvider.class, new Zeta() );
        spm.register( DiagnosticsWidgetProvider.class, new Alpha() );
        Map<String, ServiceMethod> methods = new HashMap<>();
        // The anonymous subclass only collects methods by name, and registerServiceMethods fills
        // the map.
        new DiagnosticsServlet() {
            @Override
            public void addServiceMethod( ServiceMethod<?, ?> method ) {
                methods.put( method.getMethodName(), method );
            }
        }.registerServiceMethods();
        // Request, response and parameter are all null here.
        Object list = methods.get( "getWidgetList" ).invoke( null, null, null );
        // Zeta with priority 3 comes first, then Alpha and Beta, which tie at 7 and are ordered by
        // class name.
        List<String> expected = List.of( "test.Zeta", "test.Alpha", "test.Beta" );
        assertEquals( expected, testKeys( list ) );
        // The overview is built from getWidgetShortDetails, which carries the same test key.
        assertEquals( expected, testKeys( new OverviewWidget().getWidgetDetails() ) );
    }

    /** @return the keys of the test providers in the order they appear in the JSON form of the value */
    private static List<String> testKeys( Object value ) {
        // Every quoted test.<word> string is returned in JSON order, so a key that appears twice
        // also shows up twice and breaks the equality.
        return Pattern.compile( "\"(test\\.\\w+)\"" ).matcher( new Json().toJson( value ) ).results().map( m -> m.group( 1 ) ).toList();
    }

    static class Alpha extends TestProvider {
        Alpha() {
            super( 7 );
        }
    }

    static class Beta extends TestProvider {
        Beta() {
            super( 7 );
        }
    }

    static class Zeta extends TestProvider {
        Zeta() {
            super( 3 );
        }
    }

    /**
     * Only getWidgetBean, getWidgetShortDetails and getSortPriority return data; the rest return
     * null. Each key comes from the subclass's simple name, such as test.Alpha.
     */
    abstract static class TestProvider implements DiagnosticsWidgetProvider {
        private final int priority;

        TestProvider( int priority ) {
            this.priority = priority;
        }

        private String key() {
            return "test." + getClass().getSimpleName();
        }

        public DiagnosticWidget getWidgetBean() {
            return new DiagnosticWidget( key() );
        }

        public DiagnosticWidgetDetails getWidgetDetails() {
            return null;
        }

        public DiagnosticWidgetDetails getWidgetShortDetails() {
            return new DiagnosticWidgetDetails( key() );
        }

        public List<ServiceMethod> getServiceMethods() {
            return null;
        }

        public URL[] getWidgetJSPath() {
            return null;
        }

        public URL[] getWidgetCSSPath() {
            return null;
        }

        public URL getTemplateUrl() {
            return null;
        }

        public URL getShortTemplateUrl() {
            return null;
        }

        public int getSortPriority() {
            return priority;
        }
    }
}
