/*
 * Truncates the value to an int and formats it with the DecimalFormat pattern given at
 * construction; zero gives an empty label.
 */
package com.nornetia.ui.chart.label;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public class IntegerChartLabelFormatter extends ValueFormatter {
    private final String mPattern;

    public IntegerChartLabelFormatter(String pattern) {
        mPattern = pattern;
    }

    @Override
    public String getFormattedValue(float value) {
        if (value == 0) return "";
        // Truncation happens after the zero check, so 2.9 shows as 2 and -0.5 shows as 0.
        return new DecimalFormat(mPattern).format((int) value);
    }
}
