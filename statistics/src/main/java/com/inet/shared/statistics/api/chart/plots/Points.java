/*
 * Carries no fields; an instance is set on a plot through Plot.setPoints.
 */
package com.inet.shared.statistics.api.chart.plots;

import com.inet.annotations.InternalApi;

@InternalApi
public class Points
{
}
