package com.inet.shared.diagnostics.widgets.information;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.inet.shared.diagnostics.server.DiagnosticsServlet;
import com.inet.shared.diagnostics.widgets.information.model.InformationDetails.Entry;
import com.inet.shared.diagnostics.widgets.information.model.InformationShortDetails;

/**
 * The memory history is thinned out to every interval-th entry, the last one and those without a total.
 */
public class InformationWidgetProviderTest {

    @Test
    public void memoryHistoryDownsampled() {
        DiagnosticsServlet.DATA_MAX.set( 100 );
        try {
            // 250 entries give interval 2: the even ones, the one without a total (101) and the last one (249)
            List<Long> expected = new ArrayList<>();
            for( long t = 0; t < 250; t++ ) {
                if( t % 2 == 0 || t == 101 || t == 249 ) {
                    expected.add( t );
                }
            }
            assertEquals( expected, times( 250, 101 ) );
            assertEquals( 99, times( 99, -1 ).size() );
        } finally {
            DiagnosticsServlet.DATA_MAX.remove();
        }
    }

    /** @return the times of the memory history the widget gives for count samples */
    private static List<Long> times( int count, int withoutTotal ) {
        ArrayList<Entry> entries = new ArrayList<>();
        for( int i = 0; i < count; i++ ) {
            entries.add( new Entry( i, i == withoutTotal ? 0 : 1000, 500, 0 ) );
        }
        MemoryStatsSampler sampler = new MemoryStatsSampler( 10000 ) {
            @Override
            public ArrayList<Entry> getEntries() {
                return entries;
            }
        };
        InformationShortDetails details = (InformationShortDetails)new InformationWidgetProvider( sampler ).getWidgetShortDetails();
        return details.getMemoryUsage().stream().map( Entry::getTime ).toList();
    }
}
