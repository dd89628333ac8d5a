/*
 * Reads NewsFeed entries through the app's Gson and checks the rules built on them. The read
 * helper wraps an author object and a content object in one fixed post with likes, so each test
 * varies only the two discriminators it is about. The permission tests call the entry's own
 * predicates, and the last test runs the message formatter on edge inputs.
 */
package com.nornetia.newsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.gson.Gson;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.newsfeed.NewsFeed;
import com.nornetia.model.newsfeed.NewsFeedContentPost;
import com.nornetia.model.newsfeed.NewsFeedContentPremium;
import com.nornetia.model.newsfeed.NewsFeedContentUnknown;
import com.nornetia.model.user.UserPreview;
import com.nornetia.util.GsonUtils;
import com.nornetia.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules the news feed rests on: how a post is read from the server (its content kind and
 * author kind), what the logged user may do with it, and how a message is tidied before posting.
 */
@RunWith(AndroidJUnit4.class)
public class NewsFeedRulesTest {

    private final Gson mGson = GsonUtils.createGsonBuilder(true);

    private NewsFeed read(String author, String content) {
        // Every post gets id "7", three likes and like=true, which map to nbLikes and like. Only
        // the author and the object vary.
        return mGson.fromJson("{\"id\":\"7\",\"author\":" + author + ",\"object\":" + content + ",\"likes_count\":3,\"like\":true}", NewsFeed.class);
    }

    @Test
    public void contentKindComesFromItsTypeWhateverItsCase() {
        // The content type is matched regardless of case: "POST" reads as a post whose "content"
        // field lands in message.
        NewsFeed post = read("{\"type\":\"user\",\"id\":1}", "{\"type\":\"POST\",\"content\":\"Hello\"}");
        assertEquals("Hello", ((NewsFeedContentPost) post.content).message);
        assertEquals(3, post.nbLikes);
        assertTrue(post.like);

        // "premium_v2" selects the premium content, while plain "premium" falls to the unknown
        // content rather than to null.
        assertTrue(read("{\"type\":\"user\",\"id\":1}", "{\"type\":\"premium_v2\"}").content instanceof NewsFeedContentPremium);
        // A kind the app does not know does not break the feed.
        assertTrue(read("{\"type\":\"user\",\"id\":1}", "{\"type\":\"premium\"}").content instanceof NewsFeedContentUnknown);
    }

    @Test
    public void authorKindComesFromItsType() {
        // The author type is also matched regardless of case ("User"), and with no type the author
        // reads as null.
        assertTrue(read("{\"type\":\"User\",\"id\":1}", "{\"type\":\"post\"}").author instanceof UserPreview);
        assertTrue(read("{\"type\":\"club\",\"id\":1001}", "{\"type\":\"post\"}").author instanceof ClubPreview);
        assertNull(read("{\"id\":1}", "{\"type\":\"post\"}").author);
    }

    @Test
    public void aUserPostIsOnlyAPostWrittenByAUser() {
        // A user post needs both a user author and post content, so a club author or a badge
        // content each make it false.
        assertTrue(read("{\"type\":\"user\",\"id\":1}", "{\"type\":\"post\"}").isNewsFeedUserPost());
        assertFalse(read("{\"type\":\"club\",\"id\":1001}", "{\"type\":\"post\"}").isNewsFeedUserPost());
        assertFalse(read("{\"type\":\"user\",\"id\":1}", "{\"type\":\"badge\"}").isNewsFeedUserPost());
        // Manager or coach status comes from is_manager on the club author, and without that flag
        // the check is false.
        assertTrue(read("{\"type\":\"club\",\"id\":1001,\"is_manager\":true}", "{\"type\":\"post\"}").isUserLoggedClubManagerOrCoach());
        assertFalse(read("{\"type\":\"club\",\"id\":1001}", "{\"type\":\"post\"}").isUserLoggedClubManagerOrCoach());
    }

    @Test
    public void blogPostsCannotBeEditedAndOnlyCampaignsAmongThemDeleted() {
        NewsFeed blog = read("{\"type\":\"user\",\"id\":1}", "{\"type\":\"blog\"}");
        NewsFeed campaign = read("{\"type\":\"user\",\"id\":1}", "{\"type\":\"campaign\"}");
        NewsFeed post = read("{\"type\":\"user\",\"id\":1}", "{\"type\":\"post\"}");
        // Blog content allows neither edit nor delete, campaign content allows delete, and a plain
        // post allows both.
        assertFalse(blog.canUpdate());
        assertFalse(blog.canDelete());
        assertTrue(campaign.canDelete());
        assertTrue(post.canUpdate());
        assertTrue(post.canDelete());
    }

    @Test
    public void messageIsTidiedBeforePosting() {
        // Formatting trims each line, collapses runs of spaces, keeps at most one blank line
        // between paragraphs and lower-cases hashtags: four newlines become two, and "#LegDay"
        // becomes "#legday".
        assertEquals("Leg day\n\ndone #legday", StringUtils.formatNewsFeedMessage("  Leg day  \n\n\n\ndone   #LegDay "));
        assertEquals("", StringUtils.formatNewsFeedMessage(""));
        // Only the hashtag is lower-cased, not the same word elsewhere in the message.
        assertEquals("Yoga at noon #yoga", StringUtils.formatNewsFeedMessage("Yoga at noon #Yoga"));
        // Null passes through as null, just as empty text stays empty.
        assertNull(StringUtils.formatNewsFeedMessage(null));
    }
}
