/*
 * Formats weight axis values in one of two modes fixed by the constructor: the first follows the
 * current weight unit with diet and only-pounds flags, while the second uses a pattern and can
 * force kilograms regardless of the unit. Zero gives an empty label, and units other than the
 * three handled give null.
 */
package com.nornetia.ui.chart.label;

import com.nornetia.model.WeightUnits;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class WeightChartLabelFormatter extends ValueFormatter {
    private final boolean mIsDiet;
    private final boolean mOnlyPounds;
    private final String mPattern;
    private final boolean mForceKg;

    public WeightChartLabelFormatter(boolean isDiet, boolean onlyPounds) {
        mIsDiet = isDiet;
        mOnlyPounds = onlyPounds;
        mPattern = null;
        mForceKg = false;
    }

    public WeightChartLabelFormatter(String pattern, boolean forceKg) {
        mIsDiet = false;
        mOnlyPounds = false;
        mPattern = pattern;
        mForceKg = forceKg;
    }

    @Override
    public String getFormattedValue(float value) {
        if (value == 0) return "";
        // Only the pattern constructor can set mForceKg, so a null pattern from the other
        // constructor never reaches this call.
        if (mForceKg) return WeightUnits.toString(value, true, mPattern, mForceKg);
        switch (WeightUnits.getCurrentWeightUnit()) {
            case KILOGRAMS:
                // Kilograms and pounds use the identical call; the unit difference is left to
                // WeightUnits.
                return WeightUnits.toString(value, true, mIsDiet, true);
            case POUNDS:
                return WeightUnits.toString(value, true, mIsDiet, true);
            case STONE_POUNDS:
                // In stone mode the value is treated as pounds: unless only pounds are wanted, it
                // becomes whole stones plus the remaining pounds joined with ';', the pounds
                // keeping any fraction.
                String weightPoundsStone = mOnlyPounds ? Float.toString(value) : (int) WeightUnits.poundToStone(value) + ";" + (value - WeightUnits.stoneToPound((int) WeightUnits.poundToStone(value)));
                return WeightUnits.toString(weightPoundsStone, true, mIsDiet, mOnlyPounds);
        }
        return null;
    }
}
