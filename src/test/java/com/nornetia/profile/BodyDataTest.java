/*
 * Drives the body-data screens against the server from StubServerRule with a user logged in
 * through TestApp. The first test waits for the measurements list and reads the weight from the
 * server. It saves a new value through UserJob.setUserBody, reads it back and opens the weight
 * chart to check its points. The second test writes a settings file set to kilojoules and
 * refreshes the app's unit. It then enters an energy in the list's dialog and polls the server for
 * the converted value. serverBody is public and static so that other tests can read the server's
 * body data too.
 */
package com.nornetia.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.github.mikephil.charting.charts.LineChart;
import com.nornetia.R;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.jobs.util.ReadWriteFileJob;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.Settings;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.body.BodyData;
import com.nornetia.model.body.BodyDataElement;
import com.nornetia.model.body.BodyDataElementsList;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiUser;
import com.nornetia.network.error.GenericException;
import com.nornetia.provider.dao.DaoSettings;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.author.user.body.BodyDataListFragment;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.statistics.body.BodyDataChartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * Body data: the list screen shows the user's measurements; a new value goes to the server through
 * the app's job and shows on the chart; an energy typed in kilojoules is checked and saved in
 * kilocalories.
 */
@RunWith(AndroidJUnit4.class)
public class BodyDataTest {

    /**
     * Starts the server for each test; every request in this class goes to it.
     */
    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void listShowsBodyDataAndANewValueIsSaved() {
        User user = TestApp.logIn();
        RecyclerView list = TestApp.open(GenericActivity.GenericType.BODY_DATA,
                BodyDataListFragment.createBundle(user.id, BodyDataListFragment.BodyDataType.MEASUREMENTS)).findViewById(R.id.paging_list);
        TestApp.waitUntil("the measurements", () -> TestApp.rows(list) > 0);

        // Starts from the server's own element so its id and other fields match; only the value
        // and date change.
        BodyDataElement weight = serverBody(user.id).getBodyElement(BodyData.WEIGHT);
        // As the list's weight picker sets it.
        weight.data = "70.5";
        // Stamps the new value with the current time in the server's date format.
        weight.date = TimeUnits.dateTimeToDateServer(new DateTime());
        ArrayList<BodyDataElement> elements = new ArrayList<>();
        elements.add(weight);
        // TestApp.run returns the job's SetUserBodyEvent, so the save has finished before the read
        // that follows.
        assertTrue(TestApp.run(UserJob.setUserBody(elements, false), UserJob.SetUserBodyEvent.class).mIsSuccessful);
        // Read again so the chart gets the body data as the server now holds it.
        BodyDataElementsList body = serverBody(user.id);
        assertEquals("70.5", body.getBodyElement(BodyData.WEIGHT).data);

        LineChart chart = TestApp.open(BodyDataChartActivity.newInstance(BodyDataChartActivity.createBundle(user.id,
                BodyDataListFragment.BodyDataType.MEASUREMENTS, body.getBodyElement(BodyData.WEIGHT), body))).findViewById(R.id.chart);
        // The wait ends only once the chart holds five entries; a minimum Y of 70.5 then shows the
        // saved value is plotted and no point lies below it.
        TestApp.waitUntil("the chart", () -> chart.getData() != null && chart.getData().getEntryCount() == 5);
        assertEquals(70.5f, chart.getData().getYMin(), 0.01f);
    }

    @Test
    public void energyInKilojoulesIsCheckedAgainstTheKilocalorieRange() {
        User user = TestApp.logIn();
        Settings settings = new Settings();
        settings.energyUnits = EnergyUnits.KILOJOULES;
        // The unit is read from the settings file; the refresh makes the app use kilojoules before
        // the screen opens.
        ReadWriteFileJob.writeFile(new DaoSettings(), settings);
        EnergyUnits.refreshCurrentEnergyUnit();
        RecyclerView list = TestApp.open(GenericActivity.GenericType.BODY_DATA,
                BodyDataListFragment.createBundle(user.id, BodyDataListFragment.BodyDataType.COMPOSITION)).findViewById(R.id.paging_list);
        TestApp.waitUntil("the composition", () -> TestApp.rows(list) > 0);

        // The basal metabolic rate allows 1000 to 3000 kcal: 7000 kJ are 1673 kcal.
        TestApp.clickText(list, "Basal metabolic rate");
        TestApp.waitUntil("the energy dialog", () -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText value = dialog.findViewById(R.id.value);
        // No error on the field means the dialog accepted 7000 once converted; taken as
        // kilocalories it would exceed the 3000 limit.
        value.setText("7000");
        dialog.findViewById(R.id.positive_button).performClick();
        assertNull(value.getError());
        // The server keeps the rate in kilocalories as a whole number, so the poll compares the
        // exact string 1673.
        TestApp.waitUntil("the rate saved", () -> "1673".equals(serverBody(user.id).getBodyElement(BodyData.BASAL_METABOLIC_RATE).data));
    }

    /** The user's body data as the server holds it, read through the app's REST class. */
    public static BodyDataElementsList serverBody(long userId) {
        // fetch turns the callback into a return value through sink; onFailure throws, so a failed
        // read fails the test instead of leaving the wait pending.
        return TestApp.fetch(sink -> TestApp.api().provideRestApiUser().getUserBody(new RestApiUser.OnGetUserBodyListener() {
            @Override
            public void onResult(BodyDataElementsList result) {
                sink.accept(result);
            }

            @Override
            public void onFailure(GenericException exception) {
                throw new AssertionError(exception);
            }
        }, userId, null, true));
    }
}
