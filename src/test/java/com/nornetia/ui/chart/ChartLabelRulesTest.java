package com.nornetia.ui.chart;

import static org.junit.Assert.assertEquals;

import com.nornetia.ui.chart.label.PercentChartLabelFormatter;

import org.junit.Test;

import java.util.Locale;

/**
 * The chart labels' rules: the body-data marker shows a percentage with its decimal, the axis
 * without.
 */
public class ChartLabelRulesTest {

    @Test
    public void percentLabelKeepsItsDecimalOnlyWhenAsked() {
        Locale locale = Locale.getDefault();
        // The US locale makes the decimal separator a dot. The finally block restores the default
        // so other tests keep theirs.
        Locale.setDefault(Locale.US);
        try {
            assertEquals("23.4%", new PercentChartLabelFormatter(true).getFormattedValue(23.4f));
            // Without the decimal, 23.4 shows as 23.
            assertEquals("23%", new PercentChartLabelFormatter(false).getFormattedValue(23.4f));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
