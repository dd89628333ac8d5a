package com.nornetia.notifications;

import static com.nornetia.newsfeed.SocialSession.await;
import static com.nornetia.newsfeed.SocialSession.findText;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.MyApplication;
import com.nornetia.jobs.util.PushNotificationJob;
import com.nornetia.network.RestApiNotification;
import com.nornetia.network.error.GenericException;
import com.nornetia.newsfeed.SocialSession;
import com.nornetia.testing.StubServerRule;
import com.nornetia.ui.event.ReadNotificationEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.notifications.NotificationsListFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Notifications: the list shows them, and reading one lowers the unseen count the server gives.
 */
@RunWith(AndroidJUnit4.class)
public class NotificationsTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    private ReadNotificationEvent mRead;

    @Before
    public void setUp() {
        SocialSession.logIn();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(ReadNotificationEvent event) {
        mRead = event;
    }

    private static String unseenCount() {
        final String[] count = new String[1];
        MyApplication.getInstance().getDataHolder().getWebServicesModule().provideRestApiNotification()
                .getUnseenNotificationsCount(new RestApiNotification.OnGetUnseenNotificationsCountListener() {
                    @Override
                    public void onResult(String result) {
                        count[0] = result;
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        throw new AssertionError(e);
                    }
                });
        return count[0];
    }

    @Test
    public void listShowsTheNotifications() throws Exception {
        View root = Robolectric.buildActivity(GenericActivity.class, GenericActivity.newInstance(GenericActivity.GenericType.NOTIFICATIONS,
                NotificationsListFragment.createBundle((String) null))).setup().get().getWindow().getDecorView();
        await("the latest notification", () -> findText(root, "Lina Berg liked your post") != null);
    }

    @Test
    public void readJobLowersTheUnseenCount() throws Exception {
        assertEquals("2", unseenCount());

        MyApplication.getInstance().getJobManager().addJobInBackground(PushNotificationJob.read(1301));
        await("the read event", () -> mRead != null);

        assertEquals("1", unseenCount());
    }
}
