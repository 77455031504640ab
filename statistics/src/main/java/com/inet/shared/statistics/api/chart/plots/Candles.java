/*
 * Candle settings attached to a plot through Plot.setCandles; holds one width, defaulting to one
 * and stored unchecked.
 */
package com.inet.shared.statistics.api.chart.plots;

import com.inet.annotations.InternalApi;

@InternalApi
public class Candles
{
    private int candleWidth = 1;

    public void setCandleWidth( int candleWidth )
    {
        this.candleWidth = candleWidth;
    }

    public int getCandleWidth()
    {
        return candleWidth;
    }
}
