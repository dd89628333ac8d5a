package com.nornetia.notifications;

import static org.junit.Assert.assertEquals;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.jobs.util.PushNotificationJob;
import com.nornetia.network.RestApiNotification;
import com.nornetia.network.error.GenericException;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.event.ReadNotificationEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.notifications.NotificationsListFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Notifications: the list shows them, and reading one lowers the unseen count the server gives.
 */
@RunWith(AndroidJUnit4.class)
public class NotificationsTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Before
    public void logIn() {
        TestApp.logIn();
    }

    private static String unseenCount() {
        return TestApp.fetch(sink -> TestApp.api().provideRestApiNotification()
                .getUnseenNotificationsCount(new RestApiNotification.OnGetUnseenNotificationsCountListener() {
                    @Override
                    public void onResult(String result) {
                        sink.accept(result);
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        throw new AssertionError(e);
                    }
                }));
    }

    @Test
    public void listShowsTheNotifications() {
        TestApp.waitShows(TestApp.open(GenericActivity.GenericType.NOTIFICATIONS, NotificationsListFragment.createBundle((String) null)),
                "Lina Berg liked your post");
    }

    @Test
    public void readJobLowersTheUnseenCount() {
        assertEquals("2", unseenCount());

        TestApp.run(PushNotificationJob.read(1301), ReadNotificationEvent.class);

        assertEquals("1", unseenCount());
    }
}
