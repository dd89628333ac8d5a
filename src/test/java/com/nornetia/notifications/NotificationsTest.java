/*
 * Exercises notifications end to end against the stubbed server, with every test logged in by the
 * @Before method. The list tests open the notifications screen and wait for known rows. The count
 * tests read the unseen count from the server through unseenCount before and after an action. The
 * push test delivers a message to the messaging service, finds the system notification it posts by
 * tag, and opens the intent its tap would start, so reading and opening are checked along the path
 * a user takes.
 */
package com.nornetia.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.View;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.firebase.messaging.RemoteMessage;
import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.util.PushNotificationJob;
import com.nornetia.network.RestApiNotification;
import com.nornetia.network.error.GenericException;
import com.nornetia.service.fcm.MyFirebaseMessagingService;
import com.nornetia.service.notification.SendUserNewsFeedNotification;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.event.ReadNotificationEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.notifications.NotificationsListFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Notifications: the list shows them, a booking update without its booking opens nothing from its
 * avatar, reading one lowers the unseen count the server gives, and a pushed one shows in the
 * system bar and opens its post, read.
 */
@RunWith(AndroidJUnit4.class)
public class NotificationsTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    /**
     * Runs before each test, so every request and screen below has a logged user.
     */
    @Before
    public void logIn() {
        TestApp.logIn();
    }

    /**
     * Returns the count as the server's raw string. A failure throws AssertionError from the
     * listener, so a network error fails the test.
     */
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
        // A null string is passed as the bundle argument, and the cast selects the String overload
        // of createBundle.
        TestApp.waitShows(TestApp.open(GenericActivity.GenericType.NOTIFICATIONS, NotificationsListFragment.createBundle((String) null)),
                "Lina Berg liked your post");
    }

    @Test
    public void avatarOfABookingUpdateWithoutItsBookingOpensNothing() {
        GenericActivity list = TestApp.waitShows(TestApp.open(GenericActivity.GenericType.NOTIFICATIONS, NotificationsListFragment.createBundle((String) null)),
                "Your Yoga booking is confirmed");
        // The row is the parent of the text view, so the avatar found from it belongs to the same
        // notification.
        View row = (View) TestApp.findText(list.getWindow().getDecorView(), "Your Yoga booking is confirmed").getParent();
        row.findViewById(R.id.avatar).performClick();
        // The test expects no activity to be started from the avatar of this booking update.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void readJobLowersTheUnseenCount() {
        // The server starts with two unseen notifications, and reading 1301 through the job leaves
        // one. The job is run to its ReadNotificationEvent before the count is read again.
        assertEquals("2", unseenCount());

        TestApp.run(PushNotificationJob.read(1301), ReadNotificationEvent.class);

        assertEquals("1", unseenCount());
    }

    @Test
    public void pushedLikeShowsANotificationWhoseTapOpensThePostRead() {
        Bundle extras = new Bundle();
        extras.putString("from", "1234567890");
        extras.putString("type", "like_post");
        extras.putString("message", "Lina Berg liked your post");
        extras.putString("id", "2");
        extras.putString("first_name", "Lina");
        extras.putString("last_name", "Berg");
        extras.putString("account_type", "coach");
        extras.putString("notification_id", "1301");
        extras.putString("feed_id", "1203");
        // The keys name the notification (1301) and the post (1203) that this pushed like
        // concerns, and the service receives it as a remote message.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(extras));

        NotificationManager manager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        AtomicReference<Notification> shown = new AtomicReference<>();
        // Active notifications are scanned until one carries SendUserNewsFeedNotification's tag,
        // and any others in the bar are ignored.
        TestApp.waitUntil("the notification", () -> {
            for (StatusBarNotification bar : manager.getActiveNotifications()) {
                if (SendUserNewsFeedNotification.NAME.equals(bar.getTag())) {
                    shown.set(bar.getNotification());
                }
            }
            return shown.get() != null;
        });
        Notification notification = shown.get();
        assertEquals("Lina Berg liked your post", shadowOf(notification).getContentText());

        // The content PendingIntent saves an array of intents, and the last one is the screen the
        // tap lands on, which is opened here.
        Intent[] tapped = shadowOf(notification.contentIntent).getSavedIntents();
        TestApp.event(ReadNotificationEvent.class, () -> TestApp.waitShows(TestApp.open(tapped[tapped.length - 1]), "First week of Couch to 5K done."));
        // Opening the post from the tap marks notification 1301 read on the server, so the count
        // falls from two to one.
        assertEquals("1", unseenCount());
    }
}
