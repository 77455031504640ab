/*
 * Bubble settings attached to a plot through Plot.setBubbles; holds one base radius, defaulting to
 * five and stored unchecked.
 */
package com.inet.shared.statistics.api.chart.plots;

import com.inet.annotations.InternalApi;

@InternalApi
public class Bubbles
{
    private int baseRadius = 5;

    public void setBaseRadius( int baseRadius )
    {
        this.baseRadius = baseRadius;
    }

    public int getBaseRadius()
    {
        return baseRadius;
    }
}
