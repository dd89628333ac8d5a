/*
 * Checks how the diet chart's period spinner treats free and premium periods for a user without
 * premium. Once the first load is done, it picks three months, which must keep that selection and
 * start nothing. It then picks a year, which must start the premium offer screen and leave the
 * spinner on three months.
 */
package com.nornetia.stats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.github.mikephil.charting.charts.LineChart;
import com.nornetia.R;
import com.nornetia.model.statistic.StatStandardPeriod;
import com.nornetia.model.user.User;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.statistics.diet.DietChartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The history periods of the charts: a free period reloads the chart, a premium period asked by a
 * user without premium keeps the current period and opens the premium offer.
 */
@RunWith(AndroidJUnit4.class)
public class StatsPeriodsTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void premiumPeriodsNeedPremium() {
        User user = TestApp.logIn();
        try (ActivityController<DietChartActivity> controller = Robolectric.buildActivity(DietChartActivity.class,
                DietChartActivity.newInstance(DietChartActivity.createBundle(user.id))).setup()) {
            DietChartActivity activity = controller.get();
            LineChart chart = activity.findViewById(R.id.chart);
            Spinner periods = activity.findViewById(R.id.stat_periods);
            // The spinner is used only once it is enabled, and a non-null chart shows that the
            // first load is in.
            TestApp.waitUntil(() -> chart.getData() != null && periods.isEnabled());
            // There is one spinner row per StatStandardPeriod, so each period's getValue() serves
            // as its spinner position below.
            assertEquals(StatStandardPeriod.values().length, periods.getAdapter().getCount());

            periods.setSelection(StatStandardPeriod.THREE_MONTHS.getValue());
            TestApp.waitUntil(() -> periods.getSelectedItemPosition() == StatStandardPeriod.THREE_MONTHS.getValue());
            // Nothing was started, since three months is free; a null result consumes nothing for
            // the later check.
            assertEquals(null, shadowOf(activity).getNextStartedActivity());

            periods.setSelection(StatStandardPeriod.YEAR.getValue());
            // peek leaves the started intent queued, so the next line can still take it.
            TestApp.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent premium = shadowOf(activity).getNextStartedActivity();
            assertEquals(GenericActivity.class.getName(), premium.getComponent().getClassName());
            // The refused year does not stick: the selection is back on three months.
            assertEquals(StatStandardPeriod.THREE_MONTHS.getValue(), periods.getSelectedItemPosition());
        }
    }
}
