/*
 * The extras carry the post, and optionally one of its comments, as marshalled bytes, which
 * onCreate unmarshals. Whether mComment is null decides the title, the text prefilled by
 * getOriginalMessage and which job save queues. The validate menu item drives save, which trims
 * the text, rejects an empty result, queues NewsFeedJob.updateComment or updatePost and exits.
 */
package com.nornetia.ui.newsfeed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatEditText;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.newsfeed.NewsFeedJob;
import com.nornetia.model.newsfeed.NewsFeed;
import com.nornetia.model.newsfeed.NewsFeedComment;
import com.nornetia.model.newsfeed.NewsFeedContentPost;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

/**
 * Screen editing the message of one of the user's posts, or of one of the user's comments on a
 * post. Saving queues the update job and closes the screen.
 */
public class NewsFeedUpdateActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag(NewsFeedUpdateActivity.class);

    private static final String BUNDLE_KEY_NEWSFEED = "newsfeed";
    private static final String BUNDLE_KEY_COMMENT = "comment";

    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    private AppCompatEditText mMessageEditText;
    private NewsFeed mNewsFeed;
    /**
     * Null when the post itself is edited; set only when the extras hold a comment.
     */
    private NewsFeedComment mComment;

    public static Bundle createBundle(NewsFeed newsFeed) {
        Bundle bundle = new Bundle();
        bundle.putByteArray(BUNDLE_KEY_NEWSFEED, ParcelableUtils.marshall(newsFeed));
        return bundle;
    }

    public static Bundle createBundle(NewsFeed newsFeed, NewsFeedComment comment) {
        // Builds on the post-only bundle, so the post key is always present for onCreate.
        Bundle bundle = createBundle(newsFeed);
        bundle.putByteArray(BUNDLE_KEY_COMMENT, ParcelableUtils.marshall(comment));
        return bundle;
    }

    public static Intent newInstance(Bundle args) {
        Intent intent = new Intent(MyApplication.getInstance(), NewsFeedUpdateActivity.class);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_newsfeed_update;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        // Always read, because the comment update also needs the post id.
        mNewsFeed = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_NEWSFEED), NewsFeed.CREATOR);
        if (args.containsKey(BUNDLE_KEY_COMMENT)) {
            mComment = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_COMMENT), NewsFeedComment.CREATOR);
        }

        addBackActionToolbar(v -> exit());
        setTitle(getString(mComment != null ? R.string.news_feed_update_comment_title : R.string.news_feed_update_post_title));

        mMessageEditText = findViewById(R.id.message);
        // Prefilled on first creation only, so recreation never replaces the text with the
        // original.
        if (savedInstanceState == null) {
            mMessageEditText.setText(getOriginalMessage());
        }
    }

    private String getOriginalMessage() {
        if (mComment != null) {
            return mComment.message;
        }
        // Content that is not a NewsFeedContentPost gives null, so the field gets no prefilled
        // text.
        return (mNewsFeed.content instanceof NewsFeedContentPost) ? ((NewsFeedContentPost) mNewsFeed.content).message : null;
    }

    private void save() {
        // Trimmed, so blank input is refused just like empty input.
        String message = (mMessageEditText.getText() != null) ? mMessageEditText.getText().toString().trim() : "";
        if (TextUtils.isEmpty(message)) {
            showTipMessage(getString(R.string.news_feed_post_empty_error));
            return;
        }
        if (mComment != null) {
            MyApplication.getInstance().getJobManager().addJobInBackground(NewsFeedJob.updateComment(mNewsFeed.id, mComment.id, message));
        } else {
            // A post update also sends the language of the locale returned by
            // CompatUtils.getLocale(false); a comment update does not.
            MyApplication.getInstance().getJobManager().addJobInBackground(NewsFeedJob.updatePost(mNewsFeed.id, message,
                    CompatUtils.getLocale(false).getLanguage()));
        }
        UIUtils.hideKeyboard(this);
        exit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is the recurrence screen's layout, and its validate item triggers save.
        getMenuInflater().inflate(R.menu.menu_recurrence, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_validate) {
            if (mMultiClicksFilter.isClickEnable()) {
                save();
            }
            // Returns true even when the click is filtered out.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
