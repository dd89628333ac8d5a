/*
 * Builds the main screen's intent, adds the extras a notification carries, opens it through
 * TestApp and waits for the bottom navigation to select the diary item.
 */
package com.nornetia.wiring;

import android.content.Intent;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nornetia.R;
import com.nornetia.service.notification.SendNotificationAsyncTask;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.diary.DiaryFragment;
import com.nornetia.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A notification asking for a diary view opens the main screen on its diary page: MainActivity
 * reads the notification's extras.
 */
@RunWith(AndroidJUnit4.class)
public class NotificationDiaryViewTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void notificationOpensTheDiaryPage() {
        TestApp.logIn();

        Intent intent = MainActivity.newInstance(MainActivity.createBundle());
        // A feed chat view is set as well, and the test still expects the diary page, so the
        // opened page is expected to follow the diary extra.
        intent.putExtra(SendNotificationAsyncTask.EXTRA_DEFAULT_DIARY_VIEW, DiaryFragment.DIARY_TRAINING_VIEW);
        intent.putExtra(SendNotificationAsyncTask.EXTRA_DEFAULT_FEED_CHAT_VIEW, 2);

        // The lambda reads the selected item each time it is called, so it can see a selection
        // made after the screen opens.
        BottomNavigationView navigation = TestApp.<MainActivity>open(intent).findViewById(R.id.main_bottom_navigation);
        TestApp.waitUntil("the diary page", () -> navigation.getSelectedItemId() == R.id.navigation_diary);
    }
}
