/*
 * Formats mass values through MassUnits.toString with its flag set; zero gives an empty label.
 */
package com.nornetia.ui.chart.label;

import com.nornetia.model.MassUnits;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class MassChartLabelFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        if (value == 0) return "";
        return MassUnits.toString(value, true);
    }
}
