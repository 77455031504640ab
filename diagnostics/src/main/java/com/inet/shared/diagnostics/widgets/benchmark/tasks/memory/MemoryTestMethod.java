package com.inet.shared.diagnostics.widgets.benchmark.tasks.memory;

import com.inet.remote.gui.angular.ServiceMethod;
import com.inet.shared.diagnostics.shared.model.LongWrapped;
import com.inet.shared.diagnostics.widgets.information.MemoryStatsSampler;
import com.inet.shared.diagnostics.widgets.information.model.InformationDetails;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Returns the recorded memory history.
 */
public class MemoryTestMethod extends ServiceMethod<LongWrapped, TestMemoryResult> {

    private MemoryStatsSampler infoProvider;

    /**
     * @param infoProvider provider for data to plot
     */
    public MemoryTestMethod(MemoryStatsSampler infoProvider)
    {
        this.infoProvider = infoProvider;
    }

    /**
     * Get the available memory history.
     *
     * @param req  request
     * @param resp response
     * @param last time of the last received entry, 0 for the last two minutes
     * @return TestMemoryResult the memory history
     * @throws IOException if an I/O error occurs
     */
    public TestMemoryResult getMemoryHistory( HttpServletRequest req, HttpServletResponse resp, LongWrapped last ) throws IOException
    {
        // last must not be null, because it is dereferenced directly.
        long value = last.getValue();
        if( value == 0 )
        {
            // 0 marks a first request, which gets the last two minutes (120_000 ms).
            value = System.currentTimeMillis() - 120_000;
        }
        List<InformationDetails.Entry> entries = infoProvider.getEntries();
        List<InformationDetails.Entry> newEntries = new ArrayList<>();
        // Walks backward from the newest entry and stops at the first one that is not newer than
        // value, so it relies on the entries being sorted by ascending time. An entry exactly at
        // value is excluded, so the last one already received is not sent again.
        for( int i = entries.size()-1; i>=0; i-- )
        {
            InformationDetails.Entry entry = entries.get( i );
            if( entry.getTime() <= value )
            {
                break;
            }
            // Inserting at the front restores ascending time order.
            newEntries.add( 0, entry );
        }

        return new TestMemoryResult( newEntries, Runtime.getRuntime().maxMemory() );
    }

    @Override
    public String getMethodName() {
        return "memory";
    }

    @Override
    public short getMethodType() {
        return 1;
    }

    @Override
    public TestMemoryResult invoke( HttpServletRequest req, HttpServletResponse resp, LongWrapped param ) throws IOException {
        return getMemoryHistory( req, resp, param );
    }
}
