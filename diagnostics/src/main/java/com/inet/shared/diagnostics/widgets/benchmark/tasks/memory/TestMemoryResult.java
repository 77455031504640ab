package com.inet.shared.diagnostics.widgets.benchmark.tasks.memory;

import com.inet.annotations.JsonData;
import com.inet.shared.diagnostics.widgets.information.model.InformationDetails;

import java.util.List;

/**
 * The memory plot data.
 */
@JsonData
public class TestMemoryResult {

    /**
     * Keeps the order in which the sampler returned the entries.
     */
    private List<InformationDetails.Entry> memoryData;
    /**
     * Stays null unless setErrorMessage is called.
     */
    private String errorMessage;
    /**
     * Maximum heap in bytes, taken from Runtime.maxMemory by MemoryTestMethod.
     */
    private long max;

    /**
     * @param memoryData memory data list
     * @param max memory maximum
     */
    public TestMemoryResult( List<InformationDetails.Entry> memoryData, long max )
    {
        super();
        this.memoryData = memoryData;
        this.max = max;
    }

    /**
     * @param errorMessage message
     */
    public void setErrorMessage( String errorMessage ) {
        this.errorMessage = errorMessage;
    }

    /**
     * @param memoryData used memory
     */
    public void setMemoryData( List<InformationDetails.Entry> memoryData ) {
        this.memoryData = memoryData;
    }

}
