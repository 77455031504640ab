/*
 * Holds the option set of a chart in a @JsonData bean whose fields all start with defaults, so a
 * new instance can be used without calling any setter. Shadow size starts at 0 and HTML text is
 * off, and the x and y axes are separate Flotr2DefaultAxis instances built with true and false
 * respectively. Grid, mouse, legend and crosshair start as fresh default objects. Setters replace
 * a whole sub-object, and getters hand out the held instance itself.
 */
package com.inet.shared.statistics.server.webinterface.flotr2.options;

import com.inet.annotations.JsonData;
import com.inet.shared.statistics.server.webinterface.flotr2.options.axis.Flotr2Axis;
import com.inet.shared.statistics.server.webinterface.flotr2.options.axis.Flotr2DefaultAxis;
import com.inet.shared.statistics.server.webinterface.flotr2.options.crosshair.Flotr2Crosshair;
import com.inet.shared.statistics.server.webinterface.flotr2.options.grid.Flotr2Grid;
import com.inet.shared.statistics.server.webinterface.flotr2.options.legend.Flotr2Legend;
import com.inet.shared.statistics.server.webinterface.flotr2.options.mouse.Flotr2Mouse;

/**
 * Representation of the chart options
 */
@JsonData
public class Flotr2Options {
    
    // ----------------------------------
    // All possible options for the chart
    // ----------------------------------
    
    private int shadowSize = 0;
    
    /**
     * This class offers no setter or getter for shadowSize or HtmlText, so here they keep their
     * initial values.
     */
    private boolean HtmlText = false;
    
    private Flotr2Axis xaxis = new Flotr2DefaultAxis( true );
    
    private Flotr2Axis yaxis = new Flotr2DefaultAxis( false );
    
    private Flotr2Grid grid = new Flotr2Grid();
    
    private Flotr2Mouse mouse = new Flotr2Mouse();
    
    private Flotr2Legend legend = new Flotr2Legend();;
    
    private Flotr2Crosshair crosshair = new Flotr2Crosshair();;

    
    //----------------------------------
    // Default constructor for the options
    //----------------------------------
    
    /**
     *  empty constructor
     */
    public Flotr2Options()
    {
    }

    //----------------------------------
    // All setters for the options
    //----------------------------------
    
    public void setXaxis( Flotr2Axis xaxis )
    {
        // Setters store the argument as given; no null check is made, so passing null replaces the
        // default object with null.
        this.xaxis = xaxis;
    }

    public void setYaxis( Flotr2Axis yaxis )
    {
        this.yaxis = yaxis;
    }

    public void setGrid( Flotr2Grid grid )
    {
        this.grid = grid;
    }

    public void setMouse( Flotr2Mouse mouse )
    {
        this.mouse = mouse;
    }

    public void setLegend( Flotr2Legend legend )
    {
        this.legend = legend;
    }

    public void setCrosshair( Flotr2Crosshair crosshair )
    {
        this.crosshair = crosshair;
    }
    
    //----------------------------------
    // All getters for the options
    //----------------------------------
    
    public Flotr2Axis getXaxis()
    {
        // Getters return the held object rather than a copy, so changing it through the getter
        // changes these options.
        return xaxis;
    }

    public Flotr2Axis getYaxis()
    {
        return yaxis;
    }

    public Flotr2Grid getGrid()
    {
        return grid;
    }

    public Flotr2Mouse getMouse()
    {
        return mouse;
    }

    public Flotr2Legend getLegend()
    {
        return legend;
    }

    public Flotr2Crosshair getCrosshair()
    {
        return crosshair;
    }
}
