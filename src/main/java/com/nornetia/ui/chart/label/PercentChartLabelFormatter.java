/*
 * Labels a value as a percentage with either no decimals or at most one, chosen at construction.
 */
package com.nornetia.ui.chart.label;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public class PercentChartLabelFormatter extends ValueFormatter {
    private static final String PERCENT_WITHOUT_DECIMAL_PATTERN = "##0";
    /**
     * The optional '#' drops a zero decimal, so 12.0 shows as "12%".
     */
    private static final String PERCENT_WITH_DECIMAL_PATTERN = "##0.#";
    private final boolean mWithDecimal;

    public PercentChartLabelFormatter(boolean withDecimal) {
        mWithDecimal = withDecimal;
    }

    @Override
    public String getFormattedValue(float value) {
        // The pattern decides the decimals: 12.6 gives "13%" without and "12.6%" with one.
        // Zero still gives "0%".
        return new StringBuilder(new DecimalFormat(mWithDecimal ? PERCENT_WITH_DECIMAL_PATTERN : PERCENT_WITHOUT_DECIMAL_PATTERN).format(value)).append("%").toString();
    }
}
