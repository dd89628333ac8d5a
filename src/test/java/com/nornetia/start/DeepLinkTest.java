package com.nornetia.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.jobs.util.LinkJob;
import com.nornetia.testing.StubServerRule;
import com.nornetia.ui.intro.WelcomeActivity;
import com.nornetia.util.LinkManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * A deep link handed to the app's LinkManager: its actions part is read by the link job and the
 * result comes back to the screen that asked for it.
 */
@RunWith(AndroidJUnit4.class)
public class DeepLinkTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    /** Receives the link job's answer as the screens do, on the bus. */
    public static class Receiver {
        LinkJob.GetContentResultEvent mEvent;

        @Subscribe
        public void onEvent(LinkJob.GetContentResultEvent event) {
            mEvent = event;
        }
    }

    @Test
    public void actionsOfADeepLinkReachTheScreenThatAskedForThem() throws InterruptedException {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Receiver receiver = new Receiver();
        EventBus.getDefault().register(receiver);
        try {
            new LinkManager(activity).treatDeepLink("https://app.nornetia.example/actions/programs/7");
            for (int i = 0; i < 200 && receiver.mEvent == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } finally {
            EventBus.getDefault().unregister(receiver);
        }

        assertNotNull(receiver.mEvent);
        assertTrue(receiver.mEvent.mIsSuccessful);
        assertEquals(activity.getUniqueId(), receiver.mEvent.mUniqueId);
        assertEquals("programs/7", receiver.mEvent.mContent.actions);
    }
}
