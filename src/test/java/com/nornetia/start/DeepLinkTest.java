package com.nornetia.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.jobs.util.LinkJob;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * A deep link the main screen is opened with: its actions part is read by the link job and the
 * result comes back to the screen that asked for it.
 */
@RunWith(AndroidJUnit4.class)
public class DeepLinkTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void actionsOfADeepLinkReachTheScreenThatAskedForThem() {
        TestApp.logIn();
        Intent intent = MainActivity.newInstance(MainActivity.createBundle())
                .setData(Uri.parse("https://app.nornetia.example/actions/programs/7"));
        // A one-element array lets the lambda store the activity, since a lambda may only capture
        // effectively final locals.
        MainActivity[] activity = new MainActivity[1];
        // The event is awaited around the activity's creation, because the link job starts while
        // the activity is set up.
        LinkJob.GetContentResultEvent event = TestApp.event(LinkJob.GetContentResultEvent.class,
                () -> activity[0] = Robolectric.buildActivity(MainActivity.class, intent).setup().get());

        assertTrue(event.mIsSuccessful);
        // The result carries the unique id of the activity that asked for it.
        assertEquals(activity[0].getUniqueId(), event.mUniqueId);
        // actions holds the path after the link's actions segment.
        assertEquals("programs/7", event.mContent.actions);
    }
}
