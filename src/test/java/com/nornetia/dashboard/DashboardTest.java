package com.nornetia.dashboard;

import static com.nornetia.newsfeed.SocialSession.await;
import static com.nornetia.newsfeed.SocialSession.findText;

import android.view.View;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.newsfeed.SocialSession;
import com.nornetia.testing.StubServerRule;
import com.nornetia.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The main screen opens on the dashboard, which shows the logged user's sections.
 */
@RunWith(AndroidJUnit4.class)
public class DashboardTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void dashboardTabShowsTheUsersSections() throws Exception {
        SocialSession.logIn();
        View root = Robolectric.buildActivity(MainActivity.class, MainActivity.newInstance(MainActivity.createBundle())).setup().get()
                .getWindow().getDecorView();
        await("the user's sections", () -> findText(root, "My programs") != null && findText(root, "Couch to 5K") != null);
    }
}
