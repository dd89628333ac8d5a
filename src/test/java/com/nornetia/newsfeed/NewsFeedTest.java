package com.nornetia.newsfeed;

import static com.nornetia.newsfeed.SocialSession.await;
import static com.nornetia.newsfeed.SocialSession.findText;
import static com.nornetia.newsfeed.SocialSession.serverGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.gson.JsonObject;
import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.newsfeed.NewsFeedJob;
import com.nornetia.model.newsfeed.NewsFeedContentPost;
import com.nornetia.testing.StubServerRule;
import com.nornetia.ui.generic.GenericActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The news feed: the list shows the posts, its like toggle and the jobs that post and comment
 * reach the server, and the jobs tell the screens through their events.
 */
@RunWith(AndroidJUnit4.class)
public class NewsFeedTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    private NewsFeedJob.PostNewsFeedEvent mPosted;
    private NewsFeedJob.CommentNewsFeedEvent mCommented;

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
    public void onEvent(NewsFeedJob.PostNewsFeedEvent event) {
        mPosted = event;
    }

    @Subscribe
    public void onEvent(NewsFeedJob.CommentNewsFeedEvent event) {
        mCommented = event;
    }

    private static Activity showFeed() {
        return Robolectric.buildActivity(GenericActivity.class, GenericActivity.newInstance(GenericActivity.GenericType.NEWSFEED_LIST, new android.os.Bundle())).setup().get();
    }

    @Test
    public void feedListShowsThePosts() throws Exception {
        View root = showFeed().getWindow().getDecorView();
        await("the latest post and its author", () -> findText(root, "New spinning classes every Monday") != null
                && findText(root, "Lina Berg") != null && findText(root, "Read the 2 comments") != null);
    }

    @Test
    public void postJobPublishesOnTheUsersFeed() throws Exception {
        MyApplication.getInstance().getJobManager().addJobInBackground(NewsFeedJob.publishPost(-1, "Ran 10 km this morning", null, null));
        await("the post event", () -> mPosted != null);

        assertTrue(mPosted.mIsSuccessful);
        assertEquals("Ran 10 km this morning", ((NewsFeedContentPost) mPosted.mNewsFeed.content).message);
        JsonObject latest = serverGet("users/me/feeds").getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("Ran 10 km this morning", latest.getAsJsonObject("object").get("content").getAsString());
        assertEquals(1, latest.getAsJsonObject("author").get("id").getAsLong());
    }

    @Test
    public void commentJobAddsTheComment() throws Exception {
        MyApplication.getInstance().getJobManager().addJobInBackground(NewsFeedJob.comment("1202", "Strong work!", -1));
        await("the comment event", () -> mCommented != null);

        assertTrue(mCommented.mIsSuccessful);
        assertEquals("Strong work!", mCommented.mComment.message);
        JsonObject post = serverGet("feeds/1202").getAsJsonObject();
        assertEquals(2, post.get("comments_count").getAsInt());
        assertEquals("Strong work!", post.getAsJsonObject("comment").get("content").getAsString());
    }

    @Test
    public void likeToggleInTheListUnlikesAndLikesThePost() throws Exception {
        View root = showFeed().getWindow().getDecorView();
        await("the post", () -> findText(root, "New spinning classes every Monday") != null);
        View row = findText(root, "New spinning classes every Monday");
        for (ViewParent parent = row.getParent(); !(parent instanceof RecyclerView); parent = parent.getParent()) {
            row = (View) parent;
        }
        View likeToggle = row.findViewById(R.id.nb_likes_icon);

        likeToggle.performClick();
        await("the post unliked on the server", () -> !serverPost().get("like").getAsBoolean());
        assertEquals(0, serverPost().get("likes_count").getAsInt());

        likeToggle.performClick();
        await("the post liked again on the server", () -> serverPost().get("like").getAsBoolean());
        assertEquals(1, serverPost().get("likes_count").getAsInt());
    }

    private static JsonObject serverPost() {
        try {
            return serverGet("feeds/1201").getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
