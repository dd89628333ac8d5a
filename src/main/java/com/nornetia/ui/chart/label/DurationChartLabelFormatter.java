/*
 * Formats an axis value through TimeUnits.secondToHHMM after truncating it to an int; zero gives
 * an empty label.
 */
package com.nornetia.ui.chart.label;

import com.nornetia.model.TimeUnits;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class DurationChartLabelFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        if (value == 0) return "";
        return TimeUnits.secondToHHMM((int) value);
    }
}
