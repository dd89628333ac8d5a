/*
 * Covers the news feed list, the post details screen and NewsFeedJob against the stub server,
 * logging in before each test. UI tests open the feed or a post through TestApp, poll the view
 * tree for texts, and click rows, buttons and mention suggestions. They then poll the server's
 * JSON for the result. Job tests run a job, check its event and read the server state. Post 1202
 * carries the comment checks and post 1201 the like checks.
 */
package com.nornetia.newsfeed;

import static com.nornetia.testing.TestApp.waitUntil;
import static com.nornetia.testing.TestApp.findText;
import static com.nornetia.testing.TestApp.serverJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.gson.JsonObject;
import com.nornetia.R;
import com.nornetia.jobs.newsfeed.NewsFeedJob;
import com.nornetia.model.newsfeed.NewsFeedContentPost;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.newsfeed.NewsFeedDetailsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The news feed: the list shows the posts, its like toggle and the jobs that post and comment
 * reach the server, and the jobs tell the screens through their events.
 */
@RunWith(AndroidJUnit4.class)
public class NewsFeedTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Before
    public void logIn() {
        TestApp.logIn();
    }

    /**
     * Opens the feed list with an empty bundle; callers wait for its content themselves.
     */
    private static Activity showFeed() {
        return TestApp.open(GenericActivity.GenericType.NEWSFEED_LIST, new android.os.Bundle());
    }

    @Test
    public void feedListShowsThePosts() {
        View root = showFeed().getWindow().getDecorView();
        // The latest post, its author's name and the link to its 2 comments must all show.
        waitUntil("the latest post and its author", () -> findText(root, "New spinning classes every Monday") != null
                && findText(root, "Lina Berg") != null && findText(root, "Read the 2 comments") != null);
    }

    @Test
    public void rowShowsTheLastCommentAfterItsAuthorAndOpensThePost() {
        Activity feed = showFeed();
        View root = feed.getWindow().getDecorView();
        // The row's comment preview puts the comment author's name before the text: "Demo User"
        // then "Well done!".
        waitUntil("post 1202's last comment after its author's mention", root, () -> findText(root, "Demo User Well done!") != null);
        View row = findText(root, "Hit a new back squat record");
        // Walks up from the text view until the parent is the RecyclerView, leaving row as the
        // list item itself, since the item, not the text, is what gets clicked.
        for (ViewParent parent = row.getParent(); !(parent instanceof RecyclerView); parent = parent.getParent()) {
            row = (View) parent;
        }

        // The click starts the post's details activity, which the test opens itself from the
        // recorded intent.
        row.performClick();
        // The post, with its comment's author.
        TestApp.waitShows(TestApp.waitShows(TestApp.open(shadowOf(feed).getNextStartedActivity()), "Hit a new back squat record"), "Demo User");
    }

    @Test
    public void postJobPublishesOnTheUsersFeed() {
        // The other arguments are -1 and two nulls; the event carries the success flag and the
        // created feed item.
        NewsFeedJob.PostNewsFeedEvent posted = TestApp.run(NewsFeedJob.publishPost(-1, "Ran 10 km this morning", null, null),
                NewsFeedJob.PostNewsFeedEvent.class);
        assertTrue(posted.mIsSuccessful);
        assertEquals("Ran 10 km this morning", ((NewsFeedContentPost) posted.mNewsFeed.content).message);
        // The newest item of the user's feed is at index 0, and its author id is expected to be 1.
        JsonObject latest = serverJson("users/me/feeds").getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("Ran 10 km this morning", latest.getAsJsonObject("object").get("content").getAsString());
        assertEquals(1, latest.getAsJsonObject("author").get("id").getAsLong());
    }

    @Test
    public void commentJobAddsTheComment() {
        NewsFeedJob.CommentNewsFeedEvent commented = TestApp.run(NewsFeedJob.comment("1202", "Strong work!", -1),
                NewsFeedJob.CommentNewsFeedEvent.class);
        assertTrue(commented.mIsSuccessful);
        assertEquals("Strong work!", commented.mComment.message);
        JsonObject post = serverJson("feeds/1202");
        // After the comment, the post must count 2 comments and show the new one as its comment.
        assertEquals(2, post.get("comments_count").getAsInt());
        assertEquals("Strong work!", post.getAsJsonObject("comment").get("content").getAsString());
    }

    @Test
    public void commentTypedInTheShownBarReachesTheServer() {
        // The details bundle takes the post id as a string, then null, false and -1.
        Activity details = TestApp.open(NewsFeedDetailsActivity.newInstance(NewsFeedDetailsActivity.createBundle("1202", null, false, -1)));
        View root = details.getWindow().getDecorView();
        // The wait covers both the post text and a visible comment bar, since the bar is used
        // right after.
        waitUntil("the post and its comment bar", root, () -> findText(root, "Hit a new back squat record") != null
                && details.findViewById(R.id.comment_bar_layout).getVisibility() == View.VISIBLE);
        EditText comment = details.findViewById(R.id.comment);
        // Non-zero sizes show that the comment field and the list were laid out with room, not
        // collapsed.
        assertTrue(comment.getWidth() > 0 && details.findViewById(R.id.paging_list).getHeight() > 0);

        comment.setText("See you Monday");
        // Send posts the comment, and the server's comment on post 1202 is polled until it
        // matches.
        details.findViewById(R.id.send).performClick();
        waitUntil("the comment on the server", () -> "See you Monday".equals(
                serverJson("feeds/1202").getAsJsonObject("comment").get("content").getAsString()));
    }

    @Test
    public void mentionPickedInTheCommentBarIsSentAsItsTag() {
        Activity details = TestApp.open(NewsFeedDetailsActivity.newInstance(NewsFeedDetailsActivity.createBundle("1202", null, false, -1)));
        View root = details.getWindow().getDecorView();
        waitUntil("the post and its comment bar", root, () -> findText(root, "Hit a new back squat record") != null
                && details.findViewById(R.id.comment_bar_layout).getVisibility() == View.VISIBLE);
        EditText comment = details.findViewById(R.id.comment);
        // Focus is set before typing, and the text ends with "@Lin" as the partial name to look
        // up.
        comment.requestFocus();
        comment.getText().append("Nice one @Lin");
        View mentions = details.findViewById(R.id.mentions_container);
        waitUntil("the suggested Lina Berg", root, () -> mentions.getVisibility() == View.VISIBLE && findText(mentions, "Lina Berg") != null);

        // Picking the suggestion turns "@Lin" into a mention of user 2, which is sent as the tag
        // checked below.
        TestApp.clickText(mentions, "Lina Berg");
        details.findViewById(R.id.send).performClick();
        waitUntil("the comment on the server", () -> "Nice one <@U2|Lina Berg>".equals(
                serverJson("feeds/1202").getAsJsonObject("comment").get("content").getAsString()));
    }

    @Test
    public void likeToggleInTheListUnlikesAndLikesThePost() {
        View root = showFeed().getWindow().getDecorView();
        waitUntil("the post", () -> findText(root, "New spinning classes every Monday") != null);
        View row = findText(root, "New spinning classes every Monday");
        for (ViewParent parent = row.getParent(); !(parent instanceof RecyclerView); parent = parent.getParent()) {
            row = (View) parent;
        }
        // The row's likes icon is the toggle.
        View likeToggle = row.findViewById(R.id.nb_likes_icon);

        // Post 1201 starts liked with one like: the first click must clear the like and bring the
        // count to 0, and the second must restore both.
        likeToggle.performClick();
        waitUntil("the post unliked on the server", () -> !serverPost().get("like").getAsBoolean());
        assertEquals(0, serverPost().get("likes_count").getAsInt());

        likeToggle.performClick();
        waitUntil("the post liked again on the server", () -> serverPost().get("like").getAsBoolean());
        assertEquals(1, serverPost().get("likes_count").getAsInt());
    }

    /**
     * Reads post 1201 from the server on every call, so each poll sees its current state.
     */
    private static JsonObject serverPost() {
        return serverJson("feeds/1201");
    }
}
