package com.inet.shared.statistics.server.webinterface.flotr2;

import com.inet.annotations.JsonData;
import com.inet.shared.statistics.server.webinterface.flotr2.options.Flotr2Options;
import com.inet.shared.statistics.server.webinterface.flotr2.plots.Flotr2Plot;

import java.util.ArrayList;
import java.util.List;

/**
 * Options stay null until setOptions is called. Plots keep the order they are added in.
 */
@JsonData
public class Flotr2Chart 
{
	private Flotr2Options options;

    private List<Flotr2Plot> plots = new ArrayList<Flotr2Plot>();
    
    /**
     * @param options for the diagram
     */
    public void setOptions( Flotr2Options options )
    {
        this.options = options;
    }
    
    /**
     * Adds a plot to the chart
     * @param plot that will be stored
     */
    public void addPlot(Flotr2Plot plot){
        plots.add(plot);
    }
}
