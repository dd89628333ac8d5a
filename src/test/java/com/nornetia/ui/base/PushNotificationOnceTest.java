package com.nornetia.ui.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.newsfeed.NewsFeedDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A screen opened from a push notification treats it once: the notification id is cleared from
 * the screen's intent, so a rebuilt screen does not treat it again.
 */
@RunWith(AndroidJUnit4.class)
public class PushNotificationOnceTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void notificationIdIsClearedFromTheIntent() {
        TestApp.logIn();
        Activity activity = TestApp.open(NewsFeedDetailsActivity.newInstance(
                NewsFeedDetailsActivity.createBundle("1202", null, false, 42)));
        // The default 0 differs from -1, so this fails both when the id 42 is left in the intent
        // and when the extra is removed instead of set to -1.
        assertEquals(-1, activity.getIntent().getLongExtra(BaseActivity.BUNDLE_KEY_NOTIF_ID, 0));
    }
}
