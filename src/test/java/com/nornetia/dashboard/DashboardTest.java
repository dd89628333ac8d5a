package com.nornetia.dashboard;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The main screen opens on the dashboard, which shows the logged user's sections.
 */
@RunWith(AndroidJUnit4.class)
public class DashboardTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void dashboardTabShowsTheUsersSections() {
        // The user logs in before the main screen opens, so the dashboard loads this user's
        // sections.
        TestApp.logIn();
        MainActivity main = TestApp.waitShows(TestApp.open(MainActivity.newInstance(MainActivity.createBundle())), "My programs");
        // The section title shows first, then the program card inside it.
        TestApp.waitShows(main, "Couch to 5K");
        // The program card shows its caption on screen.
        assertTrue(TestApp.findText(main.getWindow().getDecorView(), "Couch to 5K").getGlobalVisibleRect(new Rect()));
    }
}
