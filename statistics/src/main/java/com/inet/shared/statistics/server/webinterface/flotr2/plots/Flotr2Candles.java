/*
 * Candle plot options: shown, with a candle width of 1 unless setCandleWidth changes it.
 */
package com.inet.shared.statistics.server.webinterface.flotr2.plots;

import com.inet.annotations.JsonData;

/**
 * candles for flotr2
 */
@JsonData
public class Flotr2Candles {

    private boolean show = true;

    private int candleWidth = 1;

    public void setCandleWidth( int width ) {
        candleWidth = width;
    }
}
