/*
 * Callers build the extras with one of the three createBundle overloads and hand them to
 * newInstance. onCreate reads them back, sets the toolbar title and subtitle, and on first
 * creation only chooses between the two NewsFeedDetailsFragment factories. The two id-only
 * overloads never store a post, so the fragment is given the id; the third stores the whole post
 * as bytes, so the fragment gets the object and its list position.
 */
package com.nornetia.ui.newsfeed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.newsfeed.NewsFeed;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;

/**
 * Screen of one news feed post with its comments and the comment bar; the post comes either
 * already loaded or as an id (from a notification or a training), and is shown by
 * NewsFeedDetailsFragment, which uses the comment bar views of this screen.
 */
public class NewsFeedDetailsActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag(NewsFeedDetailsActivity.class);

    /**
     * These extra keys are shared by the createBundle overloads and onCreate, so a key renamed in
     * one place must be renamed in the other.
     */
    private static final String BUNDLE_KEY_NEWSFEED_ID = "newsfeed_id";
    private static final String BUNDLE_KEY_NEWSFEED = "newsfeed";
    private static final String BUNDLE_KEY_POSITION = "item_position";
    private static final String BUNDLE_KEY_COMMENT_ID = "comment_id";
    private static final String BUNDLE_KEY_GO_TO_BOTTOM = "go_to_bottom_list";
    private static final String BUNDLE_KEY_SHOW_KEYBOARD = "show_keyboard";
    private static final String BUNDLE_KEY_AUTHOR_NAME = "author_name";

    /**
     * A post known by its id only.
     */
    public static Bundle createBundle(String newsFeedId, int itemPosition) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_NEWSFEED_ID, newsFeedId);
        // The position only reaches the fragment when a marshalled post is also present; the id
        // branch in onCreate never reads it.
        bundle.putInt(BUNDLE_KEY_POSITION, itemPosition);
        return bundle;
    }

    /**
     * A post opened from a notification, scrolled to the given comment; the notification is marked
     * as treated when the screen opens.
     */
    public static Bundle createBundle(String newsFeedId, String commentId, boolean goToBottomList, long notificationId) {
        // -1 matches the default onCreate uses for a missing position. No author name or keyboard
        // flag is set, so the title falls back to the news feed label and the keyboard flag reads
        // false.
        Bundle bundle = createBundle(newsFeedId, -1);
        bundle.putString(BUNDLE_KEY_COMMENT_ID, commentId);
        bundle.putBoolean(BUNDLE_KEY_GO_TO_BOTTOM, goToBottomList);
        // The id goes under BaseActivity's key rather than one of this class's keys, and nothing
        // in this class reads it back.
        bundle.putLong(BaseActivity.BUNDLE_KEY_NOTIF_ID, notificationId);
        return bundle;
    }

    /**
     * A post already loaded in a list of the given author.
     */
    public static Bundle createBundle(String authorName, int itemPosition, NewsFeed newsFeed, String commentId,
                                      boolean goToBottomList, boolean showKeyboard) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_AUTHOR_NAME, authorName);
        bundle.putInt(BUNDLE_KEY_POSITION, itemPosition);
        // The post travels as a byte array from ParcelableUtils.marshall and is rebuilt in
        // onCreate with NewsFeed.CREATOR, so both sides must agree on the format.
        bundle.putByteArray(BUNDLE_KEY_NEWSFEED, ParcelableUtils.marshall(newsFeed));
        bundle.putString(BUNDLE_KEY_COMMENT_ID, commentId);
        bundle.putBoolean(BUNDLE_KEY_GO_TO_BOTTOM, goToBottomList);
        bundle.putBoolean(BUNDLE_KEY_SHOW_KEYBOARD, showKeyboard);
        return bundle;
    }

    public static Intent newInstance(Bundle args) {
        // Built on the application context from MyApplication, so callers need no Context of their
        // own.
        Intent intent = new Intent(MyApplication.getInstance(), NewsFeedDetailsActivity.class);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_newsfeed_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        addBackActionToolbar(v -> exit());
        String authorName = args.getString(BUNDLE_KEY_AUTHOR_NAME);
        // An empty or absent author name falls back to the news feed menu label; this is always
        // the case with the id-only overloads.
        setTitle(!TextUtils.isEmpty(authorName) ? authorName : getString(R.string.main_menu_item_news_feed));
        setSubtitle(getString(R.string.news_feed_more_details_title));

        // After recreation the existing fragment is kept and no second one is added.
        if (savedInstanceState == null) {
            String commentId = args.getString(BUNDLE_KEY_COMMENT_ID);
            boolean goToBottom = args.getBoolean(BUNDLE_KEY_GO_TO_BOTTOM, false);
            boolean showKeyboard = args.getBoolean(BUNDLE_KEY_SHOW_KEYBOARD, false);
            NewsFeedDetailsFragment fragment;
            // The presence of the marshalled post decides the branch, not the id: only the third
            // overload sets it.
            if (args.containsKey(BUNDLE_KEY_NEWSFEED)) {
                NewsFeed newsFeed = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_NEWSFEED), NewsFeed.CREATOR);
                // The position defaults to -1 when the key is absent.
                fragment = NewsFeedDetailsFragment.newInstance(args.getInt(BUNDLE_KEY_POSITION, -1), newsFeed, commentId, goToBottom, showKeyboard);
            } else {
                fragment = NewsFeedDetailsFragment.newInstance(args.getString(BUNDLE_KEY_NEWSFEED_ID), commentId, goToBottom, showKeyboard);
            }
            addFragment(fragment, NewsFeedDetailsFragment.NAME, false);
        }
    }
}
