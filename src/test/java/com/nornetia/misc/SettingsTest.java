/*
 * Switches the weight unit on the unit system screen and checks where it is kept. The test calls
 * the preference's change listener directly with POUNDS' ordinal as text, the form the list value
 * takes. The stored Settings must change at once, while the server's settings are polled only
 * after back is pressed.
 */
package com.nornetia.misc;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.model.Settings;
import com.nornetia.model.WeightUnits;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.settings.SettingsActivity;
import com.nornetia.ui.settings.UnitSystemPreferenceFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Settings: switching the weight unit on the unit system screen is kept on the device and saved on
 * the server when the screen is left.
 */
@RunWith(AndroidJUnit4.class)
public class SettingsTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void unitSystemSwitchIsSaved() {
        TestApp.logIn();
        try (ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup()) {
            SettingsActivity activity = controller.get();
            activity.moveToUnitSystemSettings();
            // The fragment is added by the platform fragment manager under its NAME tag, and is
            // polled for because the move may not be immediate.
            TestApp.waitUntil(() -> activity.getFragmentManager().findFragmentByTag(UnitSystemPreferenceFragment.NAME) != null);
            PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag(UnitSystemPreferenceFragment.NAME);
            ListPreference weight = (ListPreference) fragment.findPreference("pref_key_weight_units");
            // Calling the listener directly skips the list dialog but runs the same handling a
            // user's pick would.
            weight.getOnPreferenceChangeListener().onPreferenceChange(weight, String.valueOf(WeightUnits.POUNDS.ordinal()));
            assertEquals(WeightUnits.POUNDS, Settings.getSettings().weightUnits);

            activity.onBackPressed();
            // The server must receive the unit as "pounds" once the screen is left.
            TestApp.waitUntil(() -> TestApp.serverGet("users/me/settings").contains("\"weight_units\":\"pounds\""));
        }
    }
}
