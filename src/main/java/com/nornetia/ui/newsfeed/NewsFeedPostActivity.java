/*
 * onCreate reads the extras into fields and resolves the author: from the extras, then the logged
 * user, then saved state if its id still resolves. It restores the emoji or the prefilled message
 * and wires the publisher button and emoji view. mAuthor and mEmoji are shared by the publisher
 * dialog, refreshEmoji, onSaveInstanceState and publish, and the two refresh methods push them
 * back to the views. The publish menu item calls publish, which validates the input, builds the
 * job through createPublishJob and queues it on the application's job manager. getMessage,
 * getEmoji, createPublishJob and the view fields are protected, so subclasses can reuse this flow.
 */
package com.nornetia.ui.newsfeed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.newsfeed.NewsFeedJob;
import com.nornetia.model.Author;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.newsfeed.Emoji;
import com.nornetia.model.PhotoEditor;
import com.nornetia.model.user.User;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.ButtonNewsfeedPublisher;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Screen writing a new news feed post: the publisher (the user, or a club the user manages or
 * coaches), the message and an optional emoji mood picked in NewsFeedEmojiFragment. Publishing
 * queues a NewsFeedJob and closes the screen.
 */
public class NewsFeedPostActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag(NewsFeedPostActivity.class);

    private static final String BUNDLE_KEY_AUTHOR_ID = "author_id";
    private static final String BUNDLE_KEY_POST_USER_ENABLED = "post_user_enabled";
    private static final String BUNDLE_KEY_POST_CLUB_ENABLED = "post_club_enabled";
    private static final String BUNDLE_KEY_CLUB_ID = "club_id";
    private static final String BUNDLE_KEY_MEAL_ID = "meal_id";
    private static final String BUNDLE_KEY_MESSAGE = "message";
    private static final String BUNDLE_KEY_EMOJI = "emoji";

    /**
     * Besides showing the publisher, this button is the lookup that turns ids into authors, both
     * in onCreate and in the choice dialog, and that lists the possible publishers for mClubId.
     */
    protected ButtonNewsfeedPublisher mPublisherButton;
    protected AppCompatEditText mMessageEditText;
    private AppCompatTextView mEmojiTextView;

    /**
     * A ClubPreview here makes createPublishJob publish as that club; any other author publishes
     * as the user.
     */
    private Author mAuthor;
    /**
     * -1 when no club was preselected; passed to the publisher button to build the list of
     * choices.
     */
    private long mClubId;
    private boolean mPostUserEnabled;
    private boolean mPostClubEnabled;
    /**
     * -1 means no meal is shared.
     */
    private long mMealId;
    /**
     * Null means no mood; it survives recreation through onSaveInstanceState.
     */
    private Emoji mEmoji;

    /**
     * The publisher, emoji and publish clicks all share this one filter, and each acts only when
     * isClickEnable returns true.
     */
    protected final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    /**
     * A post written by the given author (null for the logged user), who may switch to the user or
     * the club when enabled.
     */
    public static Bundle createBundle(Author author, boolean postUserEnabled, boolean postClubEnabled, long clubIdSelected) {
        Bundle bundle = new Bundle();
        // -1 stands for no author, which onCreate turns into the logged user.
        bundle.putLong(BUNDLE_KEY_AUTHOR_ID, (author != null) ? author.id : -1L);
        bundle.putBoolean(BUNDLE_KEY_POST_USER_ENABLED, postUserEnabled);
        bundle.putBoolean(BUNDLE_KEY_POST_CLUB_ENABLED, postClubEnabled);
        bundle.putLong(BUNDLE_KEY_CLUB_ID, clubIdSelected);
        return bundle;
    }

    /**
     * A post of the logged user prefilled with a message, sharing the given meal (-1 for none).
     */
    public static Bundle createBundle(int mealId, String message) {
        // Club posting is off, so isPublisherChoiceEnabled is false and the publisher cannot be
        // switched for a meal share.
        Bundle bundle = createBundle(null, true, false, -1L);
        // The int id is widened to long to match getLong in onCreate, so -1 stays -1.
        bundle.putLong(BUNDLE_KEY_MEAL_ID, mealId);
        bundle.putString(BUNDLE_KEY_MESSAGE, message);
        return bundle;
    }

    public static Intent newInstance(Bundle args) {
        Intent intent = new Intent(MyApplication.getInstance(), NewsFeedPostActivity.class);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_newsfeed_post;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        // The defaults match an author-free bundle: user posting on, club posting off, no club and
        // no meal.
        mPostUserEnabled = args.getBoolean(BUNDLE_KEY_POST_USER_ENABLED, true);
        mPostClubEnabled = args.getBoolean(BUNDLE_KEY_POST_CLUB_ENABLED, false);
        mClubId = args.getLong(BUNDLE_KEY_CLUB_ID, -1L);
        mMealId = args.getLong(BUNDLE_KEY_MEAL_ID, -1L);

        addBackActionToolbar(v -> exit());
        setTitle(getString(R.string.news_feed_new_post_title));

        mPublisherButton = findViewById(R.id.publisher);
        mMessageEditText = findViewById(R.id.message);
        mEmojiTextView = findViewById(R.id.emoji);

        long authorId = args.getLong(BUNDLE_KEY_AUTHOR_ID, -1L);
        // The id is narrowed to int for the lookup; an id the button does not know gives null.
        mAuthor = (authorId != -1L) ? mPublisherButton.getAuthorFromId((int) authorId) : null;
        // For example, createBundle(null, ...) stores -1, so the lookup is skipped and the logged
        // user is used.
        if (mAuthor == null) {
            mAuthor = User.getLoggedUser();
        }
        // Saved state overrides the author from the extras only if the saved id still resolves.
        // The emoji is only ever in saved state. The prefilled message is applied on first
        // creation only, so recreation never replaces the field with it.
        if (savedInstanceState != null) {
            authorId = savedInstanceState.getLong(BUNDLE_KEY_AUTHOR_ID, -1L);
            Author savedAuthor = mPublisherButton.getAuthorFromId((int) authorId);
            if (savedAuthor != null) {
                mAuthor = savedAuthor;
            }
            if (savedInstanceState.containsKey(BUNDLE_KEY_EMOJI)) {
                mEmoji = ParcelableUtils.unmarshall(savedInstanceState.getByteArray(BUNDLE_KEY_EMOJI), Emoji.CREATOR);
            }
        } else if (!TextUtils.isEmpty(args.getString(BUNDLE_KEY_MESSAGE))) {
            mMessageEditText.setText(args.getString(BUNDLE_KEY_MESSAGE));
        }

        // Runs after mAuthor is settled for this creation and after the views are found.
        refreshPublisher();
        mPublisherButton.setOnClickListener(v -> {
            // A tap does nothing unless user and club posting are both enabled and the button
            // reports more than one publisher for the club.
            if (isPublisherChoiceEnabled() && mMultiClicksFilter.isClickEnable()) {
                showPublisherChoice();
            }
        });
        mEmojiTextView.setOnClickListener(v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                // The keyboard is hidden before the emoji fragment replaces the content. The
                // fragment receives the current mood and answers through refreshEmoji.
                UIUtils.hideKeyboard(this);
                replaceFragment(NewsFeedEmojiFragment.newInstance(mEmoji), NewsFeedEmojiFragment.NAME, true);
            }
        });
        refreshEmojiView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores -1 when there is no author. On restore the id is looked up again and used only if
        // it resolves.
        outState.putLong(BUNDLE_KEY_AUTHOR_ID, (mAuthor != null) ? mAuthor.id : -1L);
        if (mEmoji != null) {
            outState.putByteArray(BUNDLE_KEY_EMOJI, ParcelableUtils.marshall(mEmoji));
        }
    }

    private boolean isPublisherChoiceEnabled() {
        // All three conditions must hold. For example, with club posting disabled, as
        // createBundle(int, String) sets it, the choice stays off whatever the button reports.
        return mPostUserEnabled && mPostClubEnabled && mPublisherButton.hasMultiplePublishers(mClubId);
    }

    private void refreshPublisher() {
        mPublisherButton.setPublisher(mAuthor, isPublisherChoiceEnabled());
    }

    private void showPublisherChoice() {
        // The item values are ids that onChoiceSelected turns back into authors with
        // getAuthorFromId. The current author's id, narrowed to int, preselects its row.
        mCurrentDialogFragment = new WeakReference<>(new ListDialogFragment.Builder(this)
                .setTitle(getString(R.string.news_feed_publish_as))
                .setItems(mPublisherButton.getPublishersName(mClubId), mPublisherButton.getPublishersValue(mClubId))
                .setCurrentSelection((int) mAuthor.id)
                .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                    @Override
                    public void onChoiceSelected(int value) {
                        // A value that resolves to no author leaves the current publisher
                        // unchanged.
                        Author author = mPublisherButton.getAuthorFromId(value);
                        if (author != null) {
                            mAuthor = author;
                            refreshPublisher();
                        }
                    }

                    @Override
                    public void onClearClick() {
                    }

                    @Override
                    public void onCancelClick() {
                    }
                })
                .create());
    }

    /**
     * Sets the mood of the post, or clears it with null; called by NewsFeedEmojiFragment, which is
     * then closed.
     */
    public void refreshEmoji(Emoji emoji) {
        // Null clears the mood, and the label then falls back to the add-emoji prompt.
        mEmoji = emoji;
        refreshEmojiView();
        // The emoji fragment is removed only after the state and label have been updated.
        removeFragment(NewsFeedEmojiFragment.NAME);
    }

    private void refreshEmojiView() {
        // The label is the character built from the emoji's code, one space, then its message.
        mEmojiTextView.setText((mEmoji != null)
                ? StringUtils.getEmojiByUnicode(mEmoji.code) + " " + mEmoji.message
                : getString(R.string.news_feed_add_emoji));
    }

    protected String getMessage() {
        // Trimmed, so a message of only spaces counts as empty in publish.
        return (mMessageEditText.getText() != null) ? mMessageEditText.getText().toString().trim() : "";
    }

    protected Emoji getEmoji() {
        return mEmoji;
    }

    /**
     * The job publishing the post: as the chosen club, for the shared meal, or as the user.
     */
    protected NewsFeedJob createPublishJob(String message, Emoji emoji, ArrayList<PhotoEditor> pictures) {
        // A club author takes priority: a club post never carries the meal, even when mMealId is
        // set.
        if (mAuthor instanceof ClubPreview) {
            return NewsFeedJob.publishPost(mAuthor.id, message, emoji, pictures);
        } else if (mMealId != -1L) {
            return NewsFeedJob.publishMeal(message, emoji, pictures, mMealId);
        }
        // -1 goes in the slot that the club branch fills with the club id.
        return NewsFeedJob.publishPost(-1L, message, emoji, pictures);
    }

    private void publish() {
        String message = getMessage();
        // A post needs either text or a mood; a mood with blank text is accepted.
        if (TextUtils.isEmpty(message) && mEmoji == null) {
            showTipMessage(getString(R.string.news_feed_post_empty_error));
            return;
        }
        // This screen attaches no pictures, so the list is empty. The job is queued in the
        // background and the screen closes without waiting for its result.
        MyApplication.getInstance().getJobManager().addJobInBackground(createPublishJob(message, mEmoji, new ArrayList<>()));
        UIUtils.hideKeyboard(this);
        exit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_newsfeed_post, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_publish) {
            // Returns true even when the click is filtered out, so the item still counts as
            // handled.
            if (mMultiClicksFilter.isClickEnable()) {
                publish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
