// Stand-in for MPAndroidChart's Legend, written for this project (see charts.LineChart).
package com.github.mikephil.charting.components;

/** The chart's own legend: one colored square and label per series, below the chart. */
public class Legend extends ComponentBase {
}
