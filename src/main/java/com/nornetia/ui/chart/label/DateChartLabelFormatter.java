/*
 * Maps an axis value to the date string at that index of the supplied list.
 */
package com.nornetia.ui.chart.label;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;

public class DateChartLabelFormatter extends ValueFormatter {
    private final ArrayList<String> mDates;

    public DateChartLabelFormatter(final ArrayList<String> dates) {
        mDates = dates;
    }

    @Override
    public String getFormattedValue(float value) {
        // Values outside 0 to size-1, and NaN, give an empty label; a fraction such as 2.7 is
        // truncated to index 2.
        if (!(value >= 0 && value < mDates.size())) return "";
        return mDates.get((int) value);
    }
}
