package com.nornetia.newsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.jobs.newsfeed.NewsFeedJob;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * What the news feed jobs announce before the server answers.
 */
@RunWith(AndroidJUnit4.class)
public class NewsFeedJobRulesTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void queuedPostEditAnnouncesTheNewTextAsDone() {
        TestApp.logIn();
        NewsFeedJob.UpdateNewsFeedEvent announced = TestApp.run(NewsFeedJob.updatePost("1202", "Edited text", "en"),
                NewsFeedJob.UpdateNewsFeedEvent.class);
        // The first event is the one posted when the job is queued: the screens show the new text at once.
        assertTrue(announced.mIsSuccessful);
        // The queued event shows no message, and mMessage carries the edited post text rather than
        // a text for the user.
        assertFalse(announced.mShowMessage);
        assertEquals("Edited text", announced.mMessage);
    }
}
