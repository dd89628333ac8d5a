/*
 * Formats height axis values according to the current height unit, with zero giving an empty label
 * and units other than centimeters or feet-inches giving null. In feet-inches mode the flag from
 * the constructor chooses between a split feet;inches string and a plain inches value.
 */
package com.nornetia.ui.chart.label;

import com.nornetia.model.HeightUnits;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class HeightChartLabelFormatter extends ValueFormatter {
    private final boolean mWithOnlyInches;

    public HeightChartLabelFormatter(boolean withOnlyInches) {
        mWithOnlyInches = withOnlyInches;
    }

    @Override
    public String getFormattedValue(float value) {
        if (value == 0) return "";
        switch (HeightUnits.getCurrentHeightUnit()) {
            case CENTIMETERS:
                return HeightUnits.toString(value, true, false);
            case FEET_INCHES:
                if (!mWithOnlyInches) {
                    // The value is split into the truncated result of inchesToFeet and the
                    // truncated remainder after feetToInches, joined with ';' before formatting.
                    int feet = (int) HeightUnits.inchesToFeet(value);
                    String height = feet + ";" + (int) (value - HeightUnits.feetToInches(feet));
                    return HeightUnits.toString(height, true, false);
                }
                return HeightUnits.toString(value, true, mWithOnlyInches);
        }
        return null;
    }
}
