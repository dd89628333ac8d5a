/*
 * Formats the value, truncated to a long, through TimeUnits.minuteToHHMM; unlike most formatters
 * here, zero is labeled too.
 */
package com.nornetia.ui.chart.label;

import com.nornetia.model.TimeUnits;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class TimeChartLabelFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return TimeUnits.minuteToHHMM((long) value);
    }
}
