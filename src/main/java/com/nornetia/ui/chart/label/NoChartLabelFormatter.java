package com.nornetia.ui.chart.label;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Plain number label, without unit, rounded to the given number of decimals.
 */
public class NoChartLabelFormatter extends ValueFormatter {
    private final int mDecimals;

    public NoChartLabelFormatter(int decimals) {
        mDecimals = decimals;
    }

    @Override
    public String getFormattedValue(float value) {
        // Uses the exact binary value of the float, rounded half up, so 1.5f with 0 decimals gives
        // "2". NaN or infinity throws from BigDecimal.
        return new BigDecimal(value).setScale(mDecimals, RoundingMode.HALF_UP).toPlainString();
    }
}
