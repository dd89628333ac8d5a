package com.nornetia.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.jobs.util.LinkJob;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.intro.WelcomeActivity;
import com.nornetia.util.LinkManager;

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

    @Test
    public void actionsOfADeepLinkReachTheScreenThatAskedForThem() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        LinkJob.GetContentResultEvent event = TestApp.event(LinkJob.GetContentResultEvent.class,
                () -> new LinkManager(activity).treatDeepLink("https://app.nornetia.example/actions/programs/7"));

        assertTrue(event.mIsSuccessful);
        assertEquals(activity.getUniqueId(), event.mUniqueId);
        assertEquals("programs/7", event.mContent.actions);
    }
}
