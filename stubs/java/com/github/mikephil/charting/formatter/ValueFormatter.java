// Stand-in for MPAndroidChart's ValueFormatter, written for this project (see charts.LineChart).
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Turns a value into the text a chart shows for it, on an axis or over a point. */
public abstract class ValueFormatter {
    private final DecimalFormat mFormat = new DecimalFormat("###,##0.##");

    /** Default: the value with at most two decimals. */
    public String getFormattedValue(float value) {
        // Grouped, at most two decimals in this stub; MPAndroidChart's default returns
        // String.valueOf(value).
        return mFormat.format(value);
    }
}
