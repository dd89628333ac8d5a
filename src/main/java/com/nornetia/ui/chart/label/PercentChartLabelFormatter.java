package com.nornetia.ui.chart.label;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public class PercentChartLabelFormatter extends ValueFormatter {
    private static final String PERCENT_WITHOUT_DECIMAL_PATTERN = "##0";
    private static final String PERCENT_WITH_DECIMAL_PATTERN = "##0.#";
    private final boolean mWithDecimal;

    public PercentChartLabelFormatter(boolean withDecimal) {
        mWithDecimal = withDecimal;
    }

    @Override
    public String getFormattedValue(float value) {
        // The value is rounded to a whole number before formatting, so even the decimal pattern
        // never shows a fraction. Example: 12.6 gives "13%". Zero still gives "0%".
        return new StringBuilder(new DecimalFormat(mWithDecimal ? PERCENT_WITH_DECIMAL_PATTERN : PERCENT_WITHOUT_DECIMAL_PATTERN).format(Math.round(value))).append("%").toString();
    }
}
