/*
 * Formats axis values through EnergyUnits, passing the forceKcal flag set at construction; zero
 * gives an empty label.
 */
package com.nornetia.ui.chart.label;

import com.nornetia.model.EnergyUnits;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class EnergyChartLabelFormatter extends ValueFormatter {
    private boolean mForceKcal;

    public EnergyChartLabelFormatter() {
        this(false);
    }

    public EnergyChartLabelFormatter(boolean forceKcal) {
        mForceKcal = forceKcal;
    }

    @Override
    public String getFormattedValue(float value) {
        if (value == 0) return "";
        // Only the kilocalorie and kilojoule settings produce text; any other current unit falls
        // through to null.
        switch (EnergyUnits.getCurrentEnergyUnit()) {
            case KILOCALORIES:
            case KILOJOULES:
                return EnergyUnits.toString(value, true, mForceKcal);
        }
        return null;
    }
}
