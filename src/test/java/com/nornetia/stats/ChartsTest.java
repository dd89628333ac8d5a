/*
 * Runs each statistics chart screen under Robolectric against the stub server's seed logs and
 * checks what its line chart ends up holding: how many entries and the extreme values. Each chart
 * test logs in, builds or captures the screen's intent, then hands it to chartData, which starts
 * the screen and waits for its data. The muscle test checks the texts of a list screen instead of
 * a chart.
 */
package com.nornetia.stats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.nornetia.R;
import com.nornetia.model.body.BodyData;
import com.nornetia.model.body.BodyDataElementsList;
import com.nornetia.model.user.User;
import com.nornetia.profile.BodyDataTest;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.author.user.body.BodyDataListFragment;
import com.nornetia.ui.chart.ChartActivity;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.statistics.body.BodyDataChartActivity;
import com.nornetia.ui.statistics.diet.DietChartActivity;
import com.nornetia.ui.statistics.exercise.ExerciseChartActivity;
import com.nornetia.ui.statistics.exercise.StatisticExercisesListFragment;
import com.nornetia.ui.statistics.muscle.StatisticMusclesListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


/**
 * The statistics charts: each chart screen opens on the user's logs held by the server and its
 * chart holds them; the per-muscle statistics list the user's muscles.
 */
@RunWith(AndroidJUnit4.class)
public class ChartsTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void bodyDataChartHoldsTheWeightLogs() {
        User user = TestApp.logIn();
        // The weight element and the body list passed to the screen both come from this one
        // object, so the chart starts on data for the logged user.
        BodyDataElementsList body = BodyDataTest.serverBody(user.id);
        LineData data = chartData(BodyDataChartActivity.class, BodyDataChartActivity.newInstance(BodyDataChartActivity.createBundle(
                user.id, BodyDataListFragment.BodyDataType.MEASUREMENTS, body.getBodyElement(BodyData.WEIGHT), body)));
        // Four weight logs, compared with a 0.01 tolerance: the largest must be 73.5 and the
        // smallest 72.0.
        assertEquals(4, data.getEntryCount());
        assertEquals(73.5f, data.getYMax(), 0.01f);
        assertEquals(72.0f, data.getYMin(), 0.01f);
    }

    @Test
    public void dietChartHoldsTheEnergyLogs() {
        User user = TestApp.logIn();
        // Only the user id goes into the bundle; the screen loads the energy logs itself, four of
        // them with the highest at 2310.
        LineData data = chartData(DietChartActivity.class, DietChartActivity.newInstance(DietChartActivity.createBundle(user.id)));
        assertEquals(4, data.getEntryCount());
        assertEquals(2310f, data.getYMax(), 0.01f);
    }

    @Test
    public void exerciseChartFromTheStatsListHoldsTheExerciseLogs() {
        User user = TestApp.logIn();
        // The chart intent is not built here: the list starts it when its Back squat row is
        // clicked, and Robolectric records it rather than starting it, so getNextStartedActivity
        // hands it to chartData.
        GenericActivity stats = TestApp.open(GenericActivity.GenericType.STATS_EXERCISES, StatisticExercisesListFragment.createBundle(user.id));
        // The row exists only once the list has loaded, and clickText fails if the text is not
        // shown, so the wait has to come first.
        TestApp.waitShows(stats, "Back squat");
        TestApp.clickText(stats.findViewById(R.id.paging_list), "Back squat");
        LineData data = chartData(ExerciseChartActivity.class, shadowOf(stats).getNextStartedActivity());
        assertEquals(3, data.getEntryCount());
        assertEquals(80f, data.getYMax(), 0.01f);
    }

    @Test
    public void musclesStatsListTheUsersMuscles() {
        User user = TestApp.logIn();
        GenericActivity activity = TestApp.open(GenericActivity.GenericType.STATS_MUSCLES,
                StatisticMusclesListFragment.createBundle(user.id, user.getGender()));
        // The muscle name and its share are awaited one after the other, each for up to thirty
        // seconds.
        TestApp.waitShows(activity, "Quads");
        TestApp.waitShows(activity, "45 %");
        // The list has no buttons: their bar takes no room under it.
        assertEquals(0, activity.findViewById(R.id.bottom_bar_buttons).getHeight());
    }

    /**
     * Starts the chart screen from the intent as far as resumed, waits for its chart to be filled
     * and returns that chart's data, taken before the controller is closed at the end of the try
     * block.
     */
    private static <A extends ChartActivity> LineData chartData(Class<A> type, Intent intent) {
        try (ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup()) {
            LineChart chart = controller.get().findViewById(R.id.chart);
            // A null check alone is not enough: data with zero entries would end the wait before
            // the logs are in.
            TestApp.waitUntil(() -> chart.getData() != null && chart.getData().getEntryCount() > 0);
            return chart.getData();
        }
    }
}
