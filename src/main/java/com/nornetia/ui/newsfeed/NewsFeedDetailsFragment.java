/*
 * Shows one news feed post as a header row with its comments listed below, plus a comment bar for
 * writing with mention suggestions and hashtag colouring. The post comes either marshalled in the
 * arguments or only as an id. In the id case the first request fetches the post, stores it and
 * reloads, so later requests fetch comments. A new comment is shown at once as a placeholder row
 * and the post's count is raised before a background job posts it; the job's event then gives the
 * placeholder its server id or lowers the count again. Deleting a comment undoes its local change
 * on failure, and event bus subscribers keep the header and comment rows in step with changes made
 * on other screens.
 */
package com.nornetia.ui.newsfeed;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.newsfeed.NewsFeedJob;
import com.nornetia.jobs.program.ProgramJob;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.model.Author;
import com.nornetia.model.ContentReportReason;
import com.nornetia.model.ContentState;
import com.nornetia.model.activity.ActivityType;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.newsfeed.NewsFeed;
import com.nornetia.model.newsfeed.NewsFeedComment;
import com.nornetia.model.newsfeed.NewsFeedCommentsList;
import com.nornetia.model.newsfeed.NewsFeedContentTraining;
import com.nornetia.model.newsfeed.NewsFeedContentUnknown;
import com.nornetia.model.user.CoachMembership;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiNewsFeed;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemNewsFeedAdapter;
import com.nornetia.ui.adapter.ItemNewsFeedCommentAdapter;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.dialog.ContentReportDialogFragment;
import com.nornetia.ui.dialog.ListDialogFragment;
import com.nornetia.ui.dialog.NewsFeedCommentDialogFragment;
import com.nornetia.ui.event.DeleteNewsFeedEvent;
import com.nornetia.ui.event.NewsFeedCommentNotFoundEvent;
import com.nornetia.ui.event.RefreshClubRegisterEvent;
import com.nornetia.ui.event.RefreshCoachAttachmentEvent;
import com.nornetia.ui.event.RefreshNewsFeedCommentEvent;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.ui.event.RefreshUserEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.ButtonNewsfeedPublisher;
import com.nornetia.ui.widget.IconView;
import com.nornetia.ui.widget.hashtaghelper.HashTagHelper;
import com.nornetia.ui.widget.mention.AuthorMentionSpanFactory;
import com.nornetia.ui.widget.mention.ExtendMentionsEditText;
import com.nornetia.ui.widget.mention.MentionSuggestionsResultListener;
import com.nornetia.util.ColorUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static org.greenrobot.eventbus.ThreadMode.MAIN;

/**
 * Acts as the query receiver, suggestion listener and suggestion visibility manager for the
 * comment field, so typed mention tokens open a suggestion overlay that this class positions and
 * hides. The adapter puts the post header at row 0, so the comment at mDataList index i is adapter
 * row i + 1; every notifyItemChanged(i + 1) below depends on that offset.
 */
public class NewsFeedDetailsFragment
        extends BaseNewsFeedListFragment<NewsFeedComment>
        implements QueryTokenReceiver, SuggestionsResultListener, SuggestionsVisibilityManager, MentionSuggestionsResultListener
{
    private static final String TAG = LogUtils.makeLogTag(NewsFeedDetailsFragment.class);
    /**
     * The single suggestion bucket name; onQueryReceived returns it and
     * onReceiveMentionsSuggestion passes it back with each result.
     */
    private static final String BUCKET = "people-network";

    public static final String NAME = "NewsFeedDetailsFragment";
    public static final String BUNDLE_KEY_NEWSFEED = "newsfeed";
    public static final String BUNDLE_KEY_NEWSFEED_ID = "newsfeed_id";
    public static final String BUNDLE_KEY_NEWSFEED_COMMENT_ID = "newsfeed_comment_id";
    /**
     * Position of the post in the list that opened this screen. It is echoed in
     * RefreshNewsFeedCommentEvent so that screen can update the right row, and it is -1 when the
     * fragment was built from an id only.
     */
    public static final String BUNDLE_KEY_NEWSFEED_LIST_POSITION = "newsfeed_list_position";

    // Id du faux commentaire utilisé pour afficher le chargeur
    private static final String FAKE_COMMENT_DATE = "------------------x";
    // Id provisoire d'un commentaire en cours d'envoi
    private static final String FAKE_COMMENT_COMMENT = "------------------y";

    /**
     * Set by both argument forms; the post request uses it while mNewsFeed is null or when a swipe
     * refresh forces the post to be fetched again.
     */
    private String mNewsFeedId = null;
    /**
     * Null until the post arrives when only an id was passed; withNoHeaderList reports that state
     * as a list without header.
     */
    private NewsFeed mNewsFeed;
    /**
     * Comment to scroll to once the comments are loaded; it is cleared when that comment is
     * deleted, and while it is set the jump to the bottom of the list is turned off.
     */
    private String mCommentId = null;
    private int mItemPosition;
    /**
     * True until the first comment request, which is the only time the list is told it has more
     * items.
     */
    private boolean mIsFirstCommentsLoading = true;
    /**
     * When true, the next sendRequest takes the post branch even though mNewsFeed is known; that
     * branch resets it before sending.
     */
    private boolean mIsRefreshBySwipe;
    /**
     * Consumed by the first successful comment response, which scrolls to the bottom once and then
     * clears it.
     */
    private boolean mGoToBottomList;
    private boolean mShowKeyboard;

    /**
     * Held weakly and looked up again after recreation; each use checks that get() is non-null,
     * and when it is null no suggestions are requested or cancelled.
     */
    private WeakReference<AuthorMentionsListFragment> mMentionsListFragment;
    /**
     * Set by an ACTION_DOWN on or near the suggestion overlay so that the following move events
     * pass through and the overlay can scroll instead of closing.
     */
    private boolean mIsMentionsContainerTouchDownDone;
    private HashTagHelper mTextHashTagHelper;
    /**
     * Bottom edge in pixels of the visible window frame, refreshed on each global layout; it
     * shrinks when the soft keyboard opens and bounds where the suggestion list may be placed.
     */
    private int mCurrentHeightSpaceAvailable;
    private FrameLayout mMentionsContainer;
    /**
     * Overflow menu item for the post; null until onCreateOptionsMenu runs, which is why
     * refreshItemsMenu checks it.
     */
    private MenuItem mItemMenuNewsFeed;
    private ExtendMentionsEditText mCommentEditText;
    private View mCommentBarLayout;
    private ButtonNewsfeedPublisher mPublisherButton;
    private View mSendButton;
    private IconView mSendButtonIcon;

    /**
     * Id of the club that authored the post, left at 0 otherwise; its value at creation time is
     * passed to the mention list fragment.
     */
    private long mClubId;
    /**
     * Author the next comment is posted as. It starts as the logged user and the publisher chooser
     * can switch it; sendComment and getClubIdForMention read it.
     */
    private Author mCurrentAuthor;
    private View mRootView;
    /**
     * One filter shared by the send button, publisher chooser, likers link and comment menu, so a
     * quick second tap on any of them is dropped.
     */
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();
    /**
     * Computed only on the marshalled-post path; when the post is fetched by id it stays false.
     */
    private boolean mIsClubManagerOrCoach;

    public static NewsFeedDetailsFragment newInstance(int itemPosition, NewsFeed newsFeed, String commentId, boolean goToBottomList, boolean showKeyboard)
    {
        // The post travels as a marshalled byte array, and no id key is written, so onViewCreated
        // takes the unmarshal branch. The comment id is stored only when non-empty.
        final NewsFeedDetailsFragment fragment = new NewsFeedDetailsFragment();
        final Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY_NEWSFEED_LIST_POSITION, itemPosition);
        args.putByteArray(BUNDLE_KEY_NEWSFEED, ParcelableUtils.marshall(newsFeed));
        if (!TextUtils.isEmpty(commentId)) {
            args.putString(BUNDLE_KEY_NEWSFEED_COMMENT_ID, commentId);
        }
        args.putBoolean("go_to_bottom_list", goToBottomList);
        args.putBoolean("show_keyboard", showKeyboard);
        fragment.setArguments(args);
        return fragment;
    }

    public static NewsFeedDetailsFragment newInstance(String newsFeedId, String commentId, boolean goToBottomList, boolean showKeyboard)
    {
        // Writing BUNDLE_KEY_NEWSFEED_ID is what selects the fetch-first path in onViewCreated;
        // the comment id may be null here.
        final NewsFeedDetailsFragment fragment = new NewsFeedDetailsFragment();
        final Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_NEWSFEED_ID, newsFeedId);
        args.putString(BUNDLE_KEY_NEWSFEED_COMMENT_ID, commentId);
        args.putBoolean("go_to_bottom_list", goToBottomList);
        args.putBoolean("show_keyboard", showKeyboard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // Every view used below is looked up on the host activity, not on this fragment's view, so
        // the activity layout must contain the publisher, comment bar, comment, send, send icon,
        // mentions container and root ids.
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
        mPublisherButton = (ButtonNewsfeedPublisher) getActivity().findViewById(R.id.publisher);
        mCommentBarLayout = getActivity().findViewById(R.id.comment_bar_layout);
        mCommentEditText = (ExtendMentionsEditText) getActivity().findViewById(R.id.comment);
        mSendButton = getActivity().findViewById(R.id.send);
        mSendButtonIcon = (IconView)getActivity().findViewById(R.id.send_icon);
        mMentionsContainer = (FrameLayout) getActivity().findViewById(R.id.mentions_container);
        mRootView = getActivity().findViewById(R.id.root);
        mCommentEditText.setSpanFactory(new AuthorMentionSpanFactory(true));
        // Caps the comment field at three quarters of the screen height; on a 1920 px tall screen,
        // for example, that is 1440 px.
        mCommentEditText.setMaxHeight(Math.round((float) UIUtils.getScreenHeight() * 0.75F));

        final Bundle args = getArguments();

        mGoToBottomList = args.getBoolean("go_to_bottom_list", false);
        mCommentId = args.getString(BUNDLE_KEY_NEWSFEED_COMMENT_ID, null);
        // A target comment wins over the jump to the bottom: with a comment id set, the jump is
        // turned off even when requested.
        mGoToBottomList = TextUtils.isEmpty(mCommentId) && mGoToBottomList;
        mShowKeyboard = args.getBoolean("show_keyboard", false);
        mCurrentAuthor = User.getLoggedUser();
        // The list is set up before the adapter is created and attached a few lines below.
        setupList(null);

        // The id key is present only when the id-only factory was used; otherwise the marshalled
        // post must be present, because its id is read right after unmarshalling.
        if (args.containsKey(BUNDLE_KEY_NEWSFEED_ID)) {
            mNewsFeedId = args.getString(BUNDLE_KEY_NEWSFEED_ID, null);
        }
        else {
            mNewsFeed = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_NEWSFEED), NewsFeed.CREATOR);
            mNewsFeedId = mNewsFeed.id;

            // Only a club-authored post sets the club id and the manager-or-coach flag, and both
            // feed the mention list fragment created below.
            if (mNewsFeed.author instanceof ClubPreview) {
                final ClubPreview clubPreview = (ClubPreview)mNewsFeed.author;
                mClubId = clubPreview.id;
                mIsClubManagerOrCoach = mNewsFeed.isUserLoggedClubManagerOrCoach();
            }
        }

        mItemPosition = args.getInt(BUNDLE_KEY_NEWSFEED_LIST_POSITION, -1);
        // The adapter is given the same mDataList that this class edits in place, so removing or
        // renaming entries here is visible to the adapter once it is notified. mNewsFeed is still
        // null on the id path and reaches the header later through updateHeaderViewItem.
        mItemAdapter = new ItemNewsFeedCommentAdapter(mUniqueId, getContext(), mDataList, this, mItemPosition, mNewsFeed, mCommentId);
        ((RecyclerView) mListView).setAdapter(mItemAdapter);

        // Sends only when the field has text and the click filter accepts the tap. It passes
        // getTagsText rather than the plain text, then hides the keyboard.
        mSendButton.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(mCommentEditText.getText()) && mMultiClicksFilter.isClickEnable()) {
                sendComment(mCommentEditText.getTagsText());
                UIUtils.hideKeyboard(mCommentEditText, getActivity());
            }
        });

        mCommentEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The send button uses the full accent colour while the field has text and the
                // accent with alpha 125 when it is empty. The icon colour depends only on the
                // contrast check of the accent against white: text_9_color when that check passes,
                // otherwise white.
                int color = !TextUtils.isEmpty(mCommentEditText.getText()) ? ColorUtils.getThemeAccent1Color(getContext()) : ColorUtils.getColorWithAlpha(ColorUtils.getThemeAccent1Color(getContext()), 125.0F);
                mSendButton.setBackgroundColor(color);
                mSendButtonIcon.setFillColor(ColorUtils.isContrastActivated(ColorUtils.getThemeAccent1Color(getContext()), Color.WHITE, getContext()) ? ContextCompat.getColor(getContext(), R.color.text_9_color):Color.WHITE);
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
        });
        // Limits a comment to 1000 characters; setFilters replaces any filters already on the
        // field.
        mCommentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});

        // Colours hashtags typed in the comment field; onDestroyView detaches it.
        mTextHashTagHelper = HashTagHelper.Creator.create(true, ContextCompat.getColor(getActivity(), R.color.hashtag), null);
        mTextHashTagHelper.handle(mCommentEditText);

        if(savedInstanceState == null) {
            // On first creation a new mention list fragment is added into mentions_container.
            // After recreation the activity already holds one under the same name, so it is
            // fetched by name instead of being added twice.
            mMentionsListFragment = new WeakReference<>(AuthorMentionsListFragment.newInstance(mClubId, mIsClubManagerOrCoach));
            ((BaseActivity)getActivity()).addFragment(mMentionsListFragment.get(), AuthorMentionsListFragment.NAME, R.id.mentions_container);
        }
        else {
            mMentionsListFragment = new WeakReference<>((AuthorMentionsListFragment)((BaseActivity)getActivity()).getFragment(AuthorMentionsListFragment.NAME));
        }

        // set this class as mention dialog callback
        mCommentEditText.setQueryTokenReceiver(this);
        // From here on, mention tokens typed in the field reach onQueryReceived, and suggestion
        // visibility is read and set through this class.
        mCommentEditText.setSuggestionsVisibilityManager(this);
        // While suggestions are showing, a key press hides them and is consumed; otherwise the key
        // goes on to the field.
        mCommentEditText.setKeyPressedListener(pressed -> {
            if (pressed && isDisplayingSuggestions()) {
                displaySuggestions(false);
                return true;
            }
            return false;
        });

        // Records the bottom of the visible frame on every layout pass, so
        // computePositionAndHeightOfMentionsList sees the space left above the keyboard. The null
        // and isAlive checks skip updates once the view or activity is gone.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (mRootView != null) {
                final ViewTreeObserver obs = mRootView.getViewTreeObserver();

                if (obs != null) {
                    if (obs.isAlive() && getActivity() != null) {
                        final Rect r = new Rect();
                        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                        // Bottom of the visible window area
                        mCurrentHeightSpaceAvailable = r.bottom;
                    }
                }
            }
        });

        // The comment bar appears only once the post is known and comments are allowed; on the id
        // path both refreshes run again after the post arrives.
        refreshCommentBarLayout();
        refreshPublisherButton();
        mPublisherButton.setOnClickListener(v -> {

            if (mMultiClicksFilter.isClickEnable()) {
                // The chooser lists the publishers available for the club. The current selection
                // is the current author's id cast to int, and the chosen value is turned back into
                // an author that becomes mCurrentAuthor for later sends and mention lookups.
                final ListDialogFragment.Builder lDFB = new ListDialogFragment.Builder(getActivity());
                mCurrentDialogFragment = new WeakReference<>(lDFB
                        .setTitle(getString(R.string.publishers_new_comment_list).replaceAll(":", ""))
                        .setItems(mPublisherButton.getPublishersName(getClubId()), mPublisherButton.getPublishersValue(getClubId()))
                        .setCurrentSelection((int)mCurrentAuthor.id)
                        .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onChoiceSelected(int position)
                            {
                                mCurrentAuthor = mPublisherButton.getAuthorFromId(position);
                                mPublisherButton.setPublisher(mCurrentAuthor, true);
                            }

                            @Override
                            public void onClearClick()
                            {
                            }

                            @Override
                            public void onCancelClick()
                            {
                            }
                        })
                        .create());
            }
        });

        // The first load takes the comment branch of sendRequest when the post came marshalled,
        // and the post branch when only its id is known.
        loadDataList();
        startDataLoadingHandler();
    }

    @Override
    protected void startDataLoading()
    {
        // Its only effect is to open the keyboard when the show_keyboard argument was set;
        // commentNewsFeed ignores both arguments, so NO_POSITION and null are enough.
        if (mShowKeyboard) {
            commentNewsFeed(RecyclerView.NO_POSITION, null);
        }
    }

    private ItemNewsFeedCommentAdapter getAdapter()
    {
        // mItemAdapter is always the ItemNewsFeedCommentAdapter created in onViewCreated.
        return ((ItemNewsFeedCommentAdapter) mItemAdapter);
    }

    @Override
    protected int getBackgroundListColor()
    {
        return ContextCompat.getColor(getActivity(), R.color.background_2);
    }

    @Override
    protected boolean withNoHeaderList()
    {
        // True only while a fragment built from an id is still waiting for its post.
        return mNewsFeed == null;
    }

    @Override
    protected int getContentLayoutResource()
    {
        return R.layout.fragment_newsfeed_details;
    }

    @Override
    public void onDestroyView()
    {
        // The adapter listeners and the hashtag helper are released before the base class tears
        // down the view.
        mItemAdapter.removeListeners();
        if (mTextHashTagHelper != null) {
            mTextHashTagHelper.unhandle();
            mTextHashTagHelper = null;
        }

        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed(boolean isMainFragment)
    {
        // Back always closes this screen through exit, so open suggestions are hidden first.
        exit();
        return true;
    }

    @Override
    public void exit()
    {
        // Before, ensure the suggestion listener if open is close
        if (isDisplayingSuggestions()) {
            displaySuggestions(false);
        }
        super.exit();
    }

    private void refreshPublisherButton()
    {
        // The chooser is shown only when getClubId is not -1, that is for a club post whose logged
        // user is a manager or coach, and the club has more than one publisher; setPublisher then
        // shows mCurrentAuthor on it.
        mPublisherButton.setVisibility(getClubId() != -1 && mPublisherButton.hasMultiplePublishers(getClubId()) ? View.VISIBLE:View.GONE);
        mPublisherButton.enableDividerBottom(false);
        mPublisherButton.setPublisher(mCurrentAuthor, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUnitsEvent event)
    {
        LOGD(TAG, "RefreshUnitsEvent received:");
        // Reloads the same way a swipe does, so the post itself is fetched again before its
        // comments.
        loadDataBySwipe();
    }

    @Override
    protected void loadDataBySwipe()
    {
        // Force the newsfeed itself to be requested again
        mIsRefreshBySwipe = true;
        // The flag must be set before the reload starts, because the base reload ends in
        // sendRequest, which reads it.
        super.loadDataBySwipe();
    }

    @Override
    public List<String> onQueryReceived(@NonNull QueryToken queryToken)
    {
        // The bucket is returned at once; the results come back later through
        // onReceiveMentionsSuggestion. If the mention fragment is gone, no search starts and no
        // suggestions appear.
        List<String> buckets = Collections.singletonList(BUCKET);
        if(mMentionsListFragment != null && mMentionsListFragment.get() != null) {

            mMentionsListFragment.get().loadData(getClubIdForMention(), mNewsFeedId, queryToken, this);
        }
        return buckets;
    }

    private long getClubIdForMention()
    {
        // A club chosen as publisher takes precedence, then the post's club author, then -1. For
        // example, posting as club 7 under a user's post searches with 7. When the current author
        // is not a club, mNewsFeed must already be loaded.
        if(mCurrentAuthor instanceof ClubPreview) {

            return mCurrentAuthor.id;
        }
        return mNewsFeed.author instanceof ClubPreview ? mNewsFeed.author.id : -1;
    }

    @Override
    public void onReceiveMentionsSuggestion(SuggestionsResult result)
    {
        // Mention results from the list fragment are handed to the standard handler under the
        // single bucket.
        onReceiveSuggestionsResult(result, BUCKET);
    }

    @Override
    public void onReceiveSuggestionsResult(@NonNull SuggestionsResult result, @NonNull String bucket)
    {
        /* If there are suggestions to show, show them. Otherwise, hide suggestions. **/
        List<? extends Suggestible> suggestions = result.getSuggestions();
        // Suggestions show only when the list is non-empty, and the overlay is sized and placed
        // before it becomes visible.
        boolean display = suggestions != null && suggestions.size() > 0;
        if (display) {

            computePositionAndHeightOfMentionsList(suggestions);
        }
        displaySuggestions(display);
    }

    private void computePositionAndHeightOfMentionsList(List<? extends Suggestible> suggestions)
    {
        Point p = UIUtils.getCursorPositionFromEditText(mCommentEditText);
        // The cursor position is clamped to the visible frame, so a cursor hidden behind the
        // keyboard is treated as sitting at its edge.
        p.y = Math.min(mCurrentHeightSpaceAvailable, p.y);

        int margin = UIUtils.getDpAsPixels(8);
        // Space above the cursor is y minus 24 dp and 16 dp; space below is the visible bottom
        // minus y, 32 dp and the 8 dp margin. The larger side wins.
        int topSpace = p.y - UIUtils.getDpAsPixels(24) - UIUtils.getDpAsPixels(16);
        int bottomSpace = mCurrentHeightSpaceAvailable - (p.y + UIUtils.getDpAsPixels(32) + margin);

        boolean showMentionsBelow = bottomSpace > topSpace;
        int availableSpace = showMentionsBelow ? bottomSpace : topSpace;

        // With a density of 1, a cursor at y 1000, a visible bottom of 1800 and 48 px rows: above
        // is 960 and below is 760, so the list opens above with room for 20 rows. Five suggestions
        // give a height of 5 × 48 + 16 = 256 and a top margin of 1000 − 256 − 16 = 728.
        int maxDisplayable = (int)((float)availableSpace / getResources().getDimension(R.dimen.item_list_mention));
        int maxDisplayed = Math.min(maxDisplayable, suggestions.size());

        int height = (int)((float)maxDisplayed * getResources().getDimension(R.dimen.item_list_mention) + UIUtils.getDpAsPixels(16));

        /* create layout params to set the mention list height and position **/
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);

        int leftMarginPixel = UIUtils.getDpAsPixels(16);
        // The margins are set on the params object just handed to the container, so the container
        // picks them up from that same object when it lays out.
        mMentionsContainer.setLayoutParams(params);
        params.setMargins(
                leftMarginPixel,
                showMentionsBelow ? p.y : p.y - height - UIUtils.getDpAsPixels(16),
                leftMarginPixel,
                0);
    }

    @Override
    public void insertMention(Mentionable mentionable)
    {
        // Inserting the mention hides the overlay, which also cancels any pending search, and the
        // focus request brings back the cursor in the field.
        mCommentEditText.insertMention(mentionable);
        displaySuggestions(false);
        mCommentEditText.requestFocus();// for some reason, the cursor with keyboard, disappear, so we must refresh focus
    }

    @Override
    public void displaySuggestions(boolean display)
    {
        // The container's visibility is the only record of whether suggestions are showing;
        // isDisplayingSuggestions reads it back.
        mMentionsContainer.setVisibility(display ? View.VISIBLE : View.GONE);

        //cancel search request
        if (!display && mMentionsListFragment != null && mMentionsListFragment.get() != null) {
            mMentionsListFragment.get().cancel();
        }
    }

    @Override
    public boolean isDisplayingSuggestions()
    {
        return mMentionsContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * While suggestions are showing, the down event records whether the touch started on the
     * overlay widened by 16 dp above and below. Later moves from such a touch return false so the
     * list can scroll, and an up event resets the flag and returns false. Any other event outside
     * the overlay's exact bounds hides it and returns true. A down 10 dp above the overlay, for
     * example, sets the flag but still closes it, because it lies outside the exact bounds.
     */
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if (isDisplayingSuggestions()) {

            Rect out = new Rect();
            mMentionsContainer.getGlobalVisibleRect(out);

            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // touch down code

                    Rect wider = new Rect(out);
                    wider.top -= UIUtils.getDpAsPixels(16);
                    wider.bottom += UIUtils.getDpAsPixels(16);

                    mIsMentionsContainerTouchDownDone = wider.contains((int) event.getRawX(), (int) event.getRawY());
                    break;
                }

                case MotionEvent.ACTION_MOVE:
                    // touch move code
                    if (mIsMentionsContainerTouchDownDone) {
                        return false;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // touch up code
                    mIsMentionsContainerTouchDownDone = false;
                    return false;
            }

            if (!out.contains((int) event.getRawX(), (int) event.getRawY())) {
                displaySuggestions(false);
                return true;
            }
        }
        return false;
    }

    // ##############################################
    // #################  Network  ##################
    // ##############################################

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> urlParameters)
    {
        // The comments branch runs only when the post is known and no refetch was forced;
        // otherwise the post is requested first.
        if (mNewsFeed != null && !mIsRefreshBySwipe) {

            if (mIsFirstCommentsLoading) {
                mIsFirstCommentsLoading = false;
                // Marks the list as having more items only on the first comments request.
                mListView.setHasMoreItems(true, true);
            }

            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNewsFeed().getNewsFeedCommentsList(new RestApiNewsFeed.OnGetNewsFeedCommentsListListener()
            {
                @Override
                public void onResult(Pagination pagination, NewsFeedCommentsList newsFeedCommentsList)
                {
                    if (isAdded()) {
                        LOGD(TAG, "Successful to getNewsFeedCommentsList() #" + mNewsFeed.id);

                        if (newsFeedCommentsList.items != null) {
                            // The page of comments is reversed before display, so the list shows
                            // it in the opposite order to the one the server sent.
                            Collections.reverse(newsFeedCommentsList.items);
                        }

                        // The next-page URL is moved into prev, and next is cleared with isLast
                        // set, so the list never pages on by itself at the bottom. For example,
                        // next "p2" becomes prev "p2". Older comments are loaded only through the
                        // synthetic first row.
                        if (pagination != null) {
                            pagination.prev = pagination.next;
                            pagination.next = null;
                            pagination.isLast = true;
                        }

                        // if previous comments exist, add the fake item used to load them
                        if (pagination != null && !TextUtils.isEmpty(pagination.prev)) {
                            addFakeComment(pagination.prev, newsFeedCommentsList);
                        }
                        else {
                            removeFakeComment();
                        }

                        treatResponse(pagination, newsFeedCommentsList, true, mDataList.size() > 0, false);

                        // The jump to the bottom happens once, after the first page has been
                        // handed to the list.
                        if (mGoToBottomList) {
                            mGoToBottomList = false;
                            mListView.scrollToBottomPosition(false);
                        }
                    }
                }

                @Override
                public void onFailure(GenericException exception)
                {
                    if (isAdded()) {
                        LOGE(TAG, "Failed to getNewsFeedCommentsList() #" + mNewsFeed.id + " " + exception.toString(), exception);

                        // A 404 means the post is gone, so the not-found path runs and closes this
                        // screen; other errors show the load failure.
                        if (exception.getStatusCode() == 404) {
                            dispatchNewsFeedNotFound(mNewsFeed.id);
                        }
                        else {
                            showLoadingDataFailed(exception);
                        }
                    }
                }
            }, mNewsFeed.id, url);
        }
        else {
            // The flag is cleared before this request so that the reload started from onResult
            // takes the comments branch.
            mIsRefreshBySwipe = false;
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNewsFeed().getNewsFeed(new RestApiNewsFeed.OnGetNewsFeedListener()
            {
                @Override
                public void onResult(NewsFeed newsFeed)
                {
                    if (isAdded()) {
                        LOGD(TAG, "Successful to getNewsFeed() #" + mNewsFeedId);

                        // Content of an unknown type is not stored: a tip is shown and the screen
                        // closes.
                        if (!(newsFeed.content instanceof NewsFeedContentUnknown)) {
                            mNewsFeed = newsFeed;
                            // The header, comment bar, menu and publisher chooser are refreshed
                            // from the fresh post, and loadDataList then runs again and now
                            // fetches the comments. mIsClubManagerOrCoach is not recomputed here.
                            getAdapter().updateHeaderViewItem(mNewsFeed);
                            if(mNewsFeed.author instanceof ClubPreview) {

                                ClubPreview clubPreview = (ClubPreview)mNewsFeed.author;
                                mClubId = clubPreview.id;
                            }
                            refreshCommentBarLayout();
                            refreshItemsMenu();
                            refreshPublisherButton();
                            loadDataList();
                        }
                        else {
                            showTipMessage(getString(R.string.news_feed_item_unknown_from_notification));
                            exit();
                        }
                    }
                }

                @Override
                public void onFailure(GenericException exception)
                {
                    if (isAdded()) {
                        LOGE(TAG, "Failed to getNewsFeed() #" + mNewsFeedId + " " + exception.toString(), exception);

                        if (exception.getStatusCode() == 404) {
                            dispatchNewsFeedNotFound(mNewsFeedId);
                        }
                        else {
                            showLoadingDataFailed(exception);
                        }
                    }
                }
            }, mNewsFeedId);
        }
    }


    // ##############################################
    // ##############  Loading data  ################
    // ##############################################

    private void addFakeComment(String url, NewsFeedCommentsList newsFeedCommentsList)
    {
        // Any loader row already at the top of mDataList is removed first, so at most one exists
        // once the response items, with the new row at index 0, are added. The response must carry
        // a non-null items list.
        removeFakeComment();
        NewsFeedComment NewsFeedComment;
        NewsFeedComment = new NewsFeedComment(FAKE_COMMENT_DATE, true);
        NewsFeedComment.isFakeItem = true;
        NewsFeedComment.previousCommentsUrl = url;
        NewsFeedComment.isLoadingStateInProgress = false;
        newsFeedCommentsList.items.add(0, NewsFeedComment);
    }

    private void removeFakeComment()
    {
        // Only index 0 is checked, because that is the only place addFakeComment puts the loader
        // row.
        if (mDataList.size() > 0) {
            if (mDataList.get(0).id.equals(FAKE_COMMENT_DATE)) {
                mDataList.remove(0);
            }
        }
    }

    @Override
    protected void moveToSpecificPosition()
    {
        // Scrolls to the first comment whose id matches, at adapter row i + 1 because of the
        // header row; nothing happens when there is no target or no match.
        if (!TextUtils.isEmpty(mCommentId) && mDataList != null) {
            for (int i = 0, size = mDataList.size(); i < size; i++) {
                final NewsFeedComment NewsFeedComment = mDataList.get(i);
                if (mCommentId.equals(NewsFeedComment.id)) {
                    ((RecyclerView) mListView).smoothScrollToPosition(i + 1);
                    break;
                }
            }
        }
    }

    private void failedToComment(String message)
    {
        // The caller has already adjusted the count; this clamps it at zero, redraws only the
        // header without notifying other screens, and shows a tip only for a non-empty message, so
        // a null message fails silently.
        mNewsFeed.nbComments = Math.max(0, mNewsFeed.nbComments);
        fireComment(false);
        if (!TextUtils.isEmpty(message)) {
            showTipMessage(message);
        }
    }

    private void fireComment(boolean syncWithHomeView)
    {
        // With sync set, the post's position, id and comment count go to other screens through the
        // event bus; without it, only this screen's header row is redrawn.
        if (syncWithHomeView) {
            EventBus.getDefault().post(new RefreshNewsFeedCommentEvent(mItemPosition, mNewsFeed.id, mNewsFeed.nbComments));
        }
        else {
            getAdapter().notifyItemChanged(0); // refresh nbComments display in header
        }
    }

    private void sendComment(String message)
    {
        // Text that formats to an empty string sends nothing and is left in the field.
        if (NetworkUtils.isConnectivityAvailable()) {

            String cleanMessage = StringUtils.formatNewsFeedCommentMessage(message);

            if (!TextUtils.isEmpty(cleanMessage)) {

                // Build the comment
                long clubId = getClubId();
                // The placeholder carries the temporary id that consolidateComment searches for.
                // It is appended, scrolled into view, counted in the header, and the field is
                // cleared once the background job is queued.
                NewsFeedComment comment = new NewsFeedComment(FAKE_COMMENT_COMMENT, true);
                comment.message = cleanMessage;
                comment.timetag = DateTime.now();
                comment.author = mCurrentAuthor;

                getAdapter().addData(comment);
                scrollToPosition(getAdapter().getItemCount() - 1);

                mNewsFeed.nbComments++;
                fireComment(false);

                // The job posts as the chosen club when the current author is a club, otherwise
                // with -1; its result comes back as CommentNewsFeedEvent.
                MyApplication.getInstance().getJobManager().addJobInBackground(NewsFeedJob.comment(mNewsFeed.id, cleanMessage, mCurrentAuthor instanceof ClubPreview ? mCurrentAuthor.id : -1));
                mCommentEditText.setText("");
            }
        }
        else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    @Subscribe(threadMode = MAIN)
    public void onEvent(NewsFeedJob.CommentNewsFeedEvent event)
    {
        // On success the new count is broadcast and the placeholder takes the server id and time.
        // A 404 closes the screen; any other failure undoes the count increment made in
        // sendComment and redraws the header.
        if (event.mIsSuccessful) {
            fireComment(true);
            consolidateComment(event.mComment);
        }
        else {
            if(event.mHttpCodeStatus == 404){
                exit();
            } else {
                mNewsFeed.nbComments--;
                failedToComment(null);
            }
        }
    }

    private long getClubId()
    {
        // Returns the club id only for a club post whose logged user is a manager or coach, and -1
        // otherwise, including while the post is not loaded yet.
        return mNewsFeed != null
                && mNewsFeed.author instanceof ClubPreview
                && mNewsFeed.isUserLoggedClubManagerOrCoach() ? ((ClubPreview) mNewsFeed.author).id : -1;
    }

    private void consolidateComment(NewsFeedComment comment)
    {
        if (mDataList.size() > 0) {
            // When the loader row sits at index 0, the search stops at index 1 so it is skipped;
            // both loops otherwise run from the end.
            boolean withFooterFake = mDataList.get(0).isFakeItem ? true:false;

            if(withFooterFake){
                // The search starts at the end, where sendComment appends, so the placeholder
                // nearest the end is renamed. Only the id and time are copied, and the locally
                // typed message is kept.
                for (int i = mDataList.size() - 1; i >= 1; i--) {
                    NewsFeedComment c = mDataList.get(i);
                    if (c.id.equals(FAKE_COMMENT_COMMENT)) {
                        mDataList.get(i).id = comment.id;
                        mDataList.get(i).timetag = comment.timetag;
                        break;
                    }
                }
            } else {
                for (int i = mDataList.size() - 1; i >= 0; i--) {
                    NewsFeedComment c = mDataList.get(i);
                    if (c.id.equals(FAKE_COMMENT_COMMENT)) {
                        mDataList.get(i).id = comment.id;
                        mDataList.get(i).timetag = comment.timetag;
                        break;
                    }
                }
            }
        }
    }


    // ##############################################
    // ##############  Item actions  ################
    // ##############################################

    @Override
    public void showNewsFeedCommentInteractionDetails(int position, String newsfeedId, NewsFeedComment item)
    {
        // Opens the list of users who liked this comment, using the post id and comment id given
        // by the row.
        if (mMultiClicksFilter.isClickEnable()) {
            Bundle bundle = NewsFeedLikersListFragment.createBundle(newsfeedId, item.id);
            UIUtils.startActivityFade(NewsFeedDetailsFragment.this, GenericActivity.newInstance(GenericActivity.GenericType.NEWSFEED_COMMENT_LIKES, bundle, getString(R.string.main_menu_item_news_feed), getString(R.string.news_feed_more_details_title)));
        }
    }

    /**
     * Opening comments or details from the header would lead to this same screen, so both requests
     * are ignored here.
     */
    @Override
    public void showCommentsNewsFeed(int position, NewsFeed item, boolean showKeyboard)
    {
        // no action
    }

    @Override
    public void showNewsFeedDetails(int position, NewsFeed item, String commentId, boolean goToList, boolean showKeyboard)
    {
        // no action
    }

    @Override
    public void showUserProfile(UserPreview item)
    {
        // user can have displayed keyboard > we hide it
        UIUtils.hideKeyboard(mCommentEditText, getActivity());
        super.showUserProfile(item);
    }

    @Override
    public void showTrainingDiary(String trainingId, boolean isNotes)
    {
        // no action
    }

    @Override
    public void startTraining(String learningObjectiveId, String trainingName, ActivityType type)
    {
        // no action
    }

    @Override
    public void loadingPreviousNewsFeedComment(int position, String prevCommentsUrl)
    {
        ((NewsFeedComment) getAdapter().getData().get(position)).isLoadingStateInProgress = true;
        // The loader row is redrawn in its loading state before the older page at prevCommentsUrl
        // is requested; position is its index in the adapter data.
        getAdapter().notifyItemChanged(position);
        loadDataList(prevCommentsUrl, null, false, true, false, false);
    }


    // ##############################################
    // ############  Item actions >>  ###############
    // ##############################################

    @Override
    public void commentNewsFeed(int position, NewsFeed item)
    {

        // Both arguments are ignored: this only focuses the comment field and opens the keyboard.
        mCommentEditText.requestFocus();
        UIUtils.showKeyboard(mCommentEditText, getActivity());
    }

    @Override
    public void setLikeNewsFeedComment(int position, String newsFeedId, NewsFeedComment item, boolean likeValue, int nbLikes)
    {
        if (NetworkUtils.isConnectivityAvailable()) {
            // likeValue is the state being requested. On an ERROR result or a failure other than
            // 404, the item's like flag is flipped back and its count moved one step the other
            // way; a 404 removes the comment as not found.
            if (likeValue) {
                getWebServicesModule().provideRestApiNewsFeed().likeNewsFeedComment(new RestApiNewsFeed.OnLikeNewsFeedCommentListener()
                {
                    @Override
                    public void onResult(RestApiBase.ResultCode resultCode)
                    {
                        if (isAdded()) {
                            if (resultCode == RestApiBase.ResultCode.ERROR) {
                                LOGE(TAG, "Failed to likeNewsFeedComment() #" + newsFeedId);
                                failedToChangeLikeComment(position, item, false, nbLikes - 1, getString(R.string.like_newsfeed_comment_failed));
                            }
                            else {
                                LOGD(TAG, "Successful to likeNewsFeedComment() #" + newsFeedId);

                            }
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception)
                    {
                        if (isAdded()) {
                            LOGE(TAG, "Failed to likeNewsFeedComment() #" + newsFeedId + " " + exception.toString(), exception);

                            if (exception.getStatusCode() == 404) {
                                dispatchNewsFeedCommentNotFound(item.id);
                            }
                            else {
                                failedToChangeLikeComment(position, item, false, nbLikes - 1, getString(R.string.like_newsfeed_comment_failed));
                            }
                        }
                    }
                }, newsFeedId, item.id);
            }
            else {
                getWebServicesModule().provideRestApiNewsFeed().unlikeNewsFeedComment(new RestApiNewsFeed.OnUnlikeNewsFeedCommentListener()
                {
                    @Override
                    public void onResult(RestApiBase.ResultCode resultCode)
                    {
                        if (isAdded()) {
                            if (resultCode == RestApiBase.ResultCode.ERROR) {
                                LOGE(TAG, "Failed to unlikeNewsFeedComment() #" + newsFeedId);
                                failedToChangeLikeComment(position, item, true, nbLikes + 1, getString(R.string.unlike_newsfeed_comment_failed));
                            }
                            else {
                                LOGD(TAG, "Successful to unlikeNewsFeedComment() #" + newsFeedId);

                            }
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception)
                    {
                        if (isAdded()) {
                            LOGE(TAG, "Failed to unlikeNewsFeedComment() #" + newsFeedId + " " + exception.toString(), exception);

                            if (exception.getStatusCode() == 404) {
                                dispatchNewsFeedCommentNotFound(item.id);
                            }
                            else {
                                failedToChangeLikeComment(position, item, true, nbLikes + 1, getString(R.string.unlike_newsfeed_comment_failed));
                            }
                        }
                    }
                }, newsFeedId, item.id);
            }
        }
        else {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
        }
    }

    /**
     * Mention callbacks are detached while the replied-to author's mention is inserted, so the
     * insertion starts no suggestion search. The caret is moved to the end, the keyboard opens,
     * and the callbacks are attached again.
     */
    @Override
    public void replyCommentNewsFeed(int position, String newsFeedId, NewsFeedComment item)
    {

        // detach mention callbacks while the mention is inserted
        mCommentEditText.setQueryTokenReceiver(null);
        mCommentEditText.setSuggestionsVisibilityManager(null);

        mCommentEditText.addMention(item.author.mention, false);
        mCommentEditText.requestFocus();// for some reason, the cursor with keyboard, disappear, so we must refresh focus
        mCommentEditText.setSelection(mCommentEditText.getText().length());
        UIUtils.showKeyboard(mCommentEditText, getActivity());

        // set this class as mention dialog callback
        mCommentEditText.setQueryTokenReceiver(this);
        mCommentEditText.setSuggestionsVisibilityManager(this);
    }

    @Override
    protected void failedToChangeLike(int position, String newsFeedId, boolean likeValue, int nbLikesOnFailure, String message)
    {
        // After the base handling, the post's own like flag is flipped back and its count moved
        // one step, clamped at zero, so the header shows the state from before the tap;
        // nbLikesOnFailure is not used here.
        super.failedToChangeLike(position, newsFeedId, likeValue, nbLikesOnFailure, message);
        mNewsFeed.nbLikes += likeValue ? 1:-1;
        mNewsFeed.nbLikes = Math.max(0, mNewsFeed.nbLikes);
        mNewsFeed.like = !mNewsFeed.like;
        getAdapter().notifyItemChanged(0);// reset like newsFeed previous status
    }

    private void failedToChangeLikeComment(int position, NewsFeedComment item, boolean likeValue, int nbLikesOnFailure, String message)
    {
        showTipMessage(message);
        // Moves the count one step toward the state being restored and clamps it at zero; for
        // example, a failed like on 4 likes gives 3 with the flag cleared. nbLikesOnFailure is not
        // used.
        item.nbLikes += likeValue ? 1:-1;
        item.nbLikes = Math.max(0, item.nbLikes);
        item.like = !item.like;
        getAdapter().notifyItemChanged(position);// reset like newsFeedComment previous status
    }

    @Override
    void dispatchNewsFeedNotFound(String newsFeedId)
    {
        // Runs the shared not-found handling, then closes this screen.
        super.dispatchNewsFeedNotFound(newsFeedId);
        exit();
    }

    private void dispatchNewsFeedCommentNotFound(String commentId)
    {
        showTipMessage(getString(R.string.news_feed_comment_not_found));

        // Update locally
        for (int i = 0, size = getAdapter().getItemCount() - 1; i < size; i++) {
            if (((NewsFeedComment) getAdapter().getData().get(i)).id.equals(commentId)) {
                mNewsFeed.nbComments = Math.max(0, --mNewsFeed.nbComments);
                getAdapter().removeData(i, false);
                break;
            }
        }
        notifyAdapter();

        // Update globally
        final NewsFeedCommentNotFoundEvent event = new NewsFeedCommentNotFoundEvent(mUniqueId, mNewsFeedId, commentId);
        EventBus.getDefault().post(event);
    }

    @Override
    protected void activateComment(NewsFeed item, int position, boolean clickOnComment)
    {
        // After the base class handles the tap, the comment bar is shown or hidden to match the
        // post.
        super.activateComment(item, position, clickOnComment);
        refreshCommentBarLayout();
    }


    // ##############################################
    // #######  Modify / delete newsFeed ###########
    // ##############################################

    @Override
    public void showCommentOverflowMenu(int position, NewsFeedComment item)
    {
        // No menu opens for a comment from the platform account unless the logged user wrote the
        // post or is that account, and none for a club comment unless the user manages or coaches
        // that club.
        if (mMultiClicksFilter.isClickEnable()) {

            // Comment from Nornetia > User must be author of the newsfeed or Is System user
            if((item.isUserNornetiaAuthor() && !mNewsFeed.isUserLoggedAuthor() && !User.getLoggedUser().isNornetia())
                // Comment from a club > User must be manager or coach
                || (item.isClubComment() && !item.isUserLoggedClubManagerOrCoach())){
                return;
            }
            NewsFeedCommentDialogFragment.Builder builder;
            builder = new NewsFeedCommentDialogFragment.Builder(
                    getActivity(),
                    item.author,
                    item.isUserLoggedAuthor() || mNewsFeed.isUserLoggedAuthor(),
                    item.isUserLoggedAuthor() || item.isUserLoggedClubManagerOrCoach(),
                    !item.isUserNornetiaAuthor() && !mNewsFeed.isUserLoggedClubManagerOrCoach());

            builder
                    .setOnActionDialogSelectedListener(actionIndex -> {

                        // The chosen row index is mapped to an action, and each action receives
                        // the comment; delete also receives its row position.
                        switch (NewsFeedCommentDialogFragment.getAction(actionIndex)) {
                            case DELETE:
                                deleteNewsFeedComment(position, item);
                                break;
                            case REPORT:
                                reportNewsFeedComment(item);
                                break;
                            case MODIFY:
                                updateNewsFeedComment(item);
                                break;
                        }
                    })
                    .create();
        }
    }

    @Subscribe(threadMode = MAIN)
    public void onEvent(ProgramJob.DeleteProgramEvent event)
    {
        LOGD(TAG, "DeleteProgramEventJob received #" + event.mProgramId);
        // Any program deletion closes this screen.
        exit();
    }

    @Override
    @Subscribe(threadMode = MAIN)
    public void onEvent(DeleteNewsFeedEvent event)
    {
        LOGD(TAG, "DeleteNewsFeedEvent received");
        // Any open dialog is closed first. The screen exits on a successful deletion of this post;
        // a 404 runs the not-found path, which also exits.
        destroyCurrentDialog();
        if (event.mSuccessful && mNewsFeed.id != null && mNewsFeed.id.equals(event.mNewsFeedId)) {
            exit();
        }
        else if(event.mHttpCodeStatus == 404) {
            dispatchNewsFeedNotFound(event.mNewsFeedId);
        }
    }

    @Subscribe(threadMode = MAIN)
    public void onEvent(NewsFeedJob.UpdateNewsFeedEvent event)
    {
        LOGD(TAG, "UpdateNewsFeedPostEvent received");
        // A failed update does nothing more unless it was a 404; a successful one passes the new
        // message to the header by post id.
        if (!event.mIsSuccessful) {
            if(event.mHttpCodeStatus == 404) {
                dispatchNewsFeedNotFound(event.mNewsFeedId);
            }
            return;
        }

        if(getAdapter() != null) {

            getAdapter().updateHeaderViewItem(event.mNewsFeedId, event.mMessage);
        }
    }

    @Subscribe(threadMode = MAIN)
    public void onEvent(NewsFeedJob.UpdateNewsFeedCommentEvent event)
    {
        LOGD(TAG, "UpdateNewsFeedCommentEvent received");
        // Nothing is done while the list is empty or when the event is for another post.
        if (mDataList == null || mDataList.size() <= 0 || getAdapter() == null)
            return;

        // Same newsfeed
        if (!mNewsFeed.id.equals(event.mNewsFeedId)) {
            return;
        }

        for (int i = 0, n = mDataList.size(); i < n; i++) {
            NewsFeedComment NewsFeedComment = mDataList.get(i);
            if (NewsFeedComment.id.equals(event.mCommentId)) {
                // A failed edit removes the comment only on a 404. A successful one replaces the
                // message, redraws row i + 1 and broadcasts the comment count.
                if (!event.mIsSuccessful) {
                    if(event.mHttpCodeStatus == 404) {
                        dispatchNewsFeedCommentNotFound(event.mCommentId);
                    }
                    return;
                }
                NewsFeedComment.message = event.mMessage;
                getAdapter().notifyItemChanged(i + 1);
                fireComment(true);
                break;
            }
        }
    }


    private void reportNewsFeedComment(final NewsFeedComment item)
    {
        ContentReportDialogFragment.Builder builder;
        builder = new ContentReportDialogFragment.Builder(getActivity());
        builder
                .setOnActionDialogSelectedListener(new ListDialogFragment.OnActionDialogSelectedListener()
                {
                    @Override
                    public void onChoiceSelected(int i)
                    {
                        // The chosen index is turned into a report reason, and connectivity is
                        // checked only when the choice is made.
                        final ContentReportReason report = ContentReportReason.fromInteger(i);
                        if (NetworkUtils.isConnectivityAvailable()) {

                            getWebServicesModule().provideRestApiNewsFeed().reportCommentNewsFeed(new RestApiNewsFeed.OnReportCommentNewsFeedListener()
                            {
                                @Override
                                public void onResult(RestApiBase.ResultCode resultCode)
                                {
                                    // Success and failure each show a tip, while a 404 removes the
                                    // comment locally and tells other screens.
                                    if (isAdded()) {
                                        if (resultCode == RestApiBase.ResultCode.SUCCESS) {
                                            LOGD(TAG, "Successful to reportCommentNewsFeed() #" + item.id + " report#" + report.toString());
                                            showTipMessage(getString(R.string.content_report_sent_successful));
                                        }
                                        else {
                                            LOGE(TAG, "Failed to reportCommentNewsFeed() #" + item.id + " report#" + report.toString());
                                            showTipMessage(getString(R.string.content_report_sent_failed));
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(GenericException exception)
                                {
                                    if (isAdded()) {
                                        LOGE(TAG, "Failed to reportCommentNewsFeed() #" + item.id + " report#" + report.toString() + " " + exception.toString(), exception);

                                        if (exception.getStatusCode() == 404) {
                                            dispatchNewsFeedCommentNotFound(item.id);
                                        }
                                        else {
                                            showTipMessage(getString(R.string.content_report_sent_failed));
                                        }
                                    }
                                }
                            }, mNewsFeed.id, item.id, report);
                        }
                        else {
                            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                        }
                    }

                    @Override
                    public void onClearClick()
                    {
                    }

                    @Override
                    public void onCancelClick()
                    {
                    }
                });
        // The dialog is kept weakly as the current dialog, so destroyCurrentDialog can close it.
        mCurrentDialogFragment = new WeakReference<>(builder.create());
    }

    private void deleteNewsFeedComment(int position, final NewsFeedComment item)
    {
        final AlertDialogFragment.Builder aDFB = new AlertDialogFragment.Builder(getActivity());
        mCurrentDialogFragment = new WeakReference<>(aDFB
                .setContent(getString(R.string.news_feed_delete_comment_confirmation))
                .setNegativeButtonText(getString(R.string.no))
                .setPositiveButtonText(getString(R.string.delete))
                .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener()
                {
                    @Override
                    public void onNegativeClick()
                    {
                    }

                    @Override
                    public void onPositiveClick()
                    {
                        if (NetworkUtils.isConnectivityAvailable()) {
                            // The count drops and the row disappears before the request is sent.
                            // An ERROR result or a failure other than 404 raises the count again,
                            // shows a tip and puts the item back at the same position.
                            mNewsFeed.nbComments = Math.max(0, --mNewsFeed.nbComments);

                            getAdapter().removeData(position);
                            fireComment(false);

                            getWebServicesModule().provideRestApiNewsFeed().deleteCommentNewsFeed(new RestApiNewsFeed.OnDeleteCommentNewsFeedListener() {
                                @Override
                                public void onResult(RestApiBase.ResultCode resultCode) {
                                    if (isAdded()) {
                                        LOGD(TAG, "Successful to deleteCommentNewsFeed() #" + item.id);
                                        if (resultCode == RestApiBase.ResultCode.ERROR) {
                                            LOGE(TAG, "Failed to commentNewsFeed() #" + item.id);
                                            mNewsFeed.nbComments++;
                                            failedToComment(getString(R.string.delete_comment_newsfeed_failed));
                                            getAdapter().addData(position, item);

                                        } else {
                                            // The scroll target is cleared when the deleted
                                            // comment was it, and the new count is then broadcast.
                                            if (item.id.equals(mCommentId))
                                                mCommentId = null;
                                            LOGD(TAG, "Successful to deleteCommentNewsFeed() #" + item.id);
                                            fireComment(true);

                                        }
                                    }
                                }

                                @Override
                                public void onFailure(GenericException exception) {
                                    if (isAdded()) {
                                        LOGE(TAG, "Failed to deleteCommentNewsFeed() #" + item.id + " "  + exception.toString(), exception);

                                        if(exception.getStatusCode() == 404) {
                                            dispatchNewsFeedCommentNotFound(item.id);

                                        }
                                        else {
                                            mNewsFeed.nbComments++;
                                            failedToComment(getString(R.string.delete_comment_newsfeed_failed));
                                            getAdapter().addData(position, item);
                                        }
                                    }
                                }
                            }, mNewsFeed.id, item.id, false);
                        }
                        else {
                            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                        }
                    }

                    @Override
                    public void onCancelClick()
                    {
                    }
                })
                .create());
    }

    private void updateNewsFeedComment(NewsFeedComment item)
    {
        // The edit happens in another activity; its result comes back through
        // UpdateNewsFeedCommentEvent.
        UIUtils.startActivityFade(this, NewsFeedUpdateActivity.newInstance(NewsFeedUpdateActivity.createBundle(mNewsFeed, item)));
    }


    // ##############################################
    // ################  UI helper  #################
    // ##############################################

    private void refreshCommentBarLayout()
    {
        // The bar is hidden while the post is unknown or has comments turned off.
        UIUtils.animatePersistentFooter(getActivity(), mCommentBarLayout, mNewsFeed != null && !mNewsFeed.disableComments, 150);
    }

    private void refreshItemsMenu()
    {
        if (mItemMenuNewsFeed != null) {
            // The menu item is shown only when the adapter allows an overflow menu for this post.
            mItemMenuNewsFeed.setVisible(ItemNewsFeedAdapter.isOverflowMenuEnable(mNewsFeed));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_newsfeed_details, menu);
        // The item is kept so later refreshes can show or hide it without the menu.
        mItemMenuNewsFeed = menu.findItem(R.id.menu_show_items_newsfeed);
        refreshItemsMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final boolean returnVal = true;

        switch (item.getItemId()) {
            case R.id.menu_show_items_newsfeed:
                // Only the post overflow item is handled; it opens the post's popup at header
                // position 0, and any other item returns false.
                showPopupMenu(mNewsFeed, 0);
                return returnVal;
        }
        return false;
    }


    // ##############################################
    // #################  Updates  ##################
    // ##############################################

    @Subscribe(threadMode = MAIN)
    public void onEvent(RefreshUserEvent event)
    {
        LOGD(TAG, "RefreshUserEvent received:");

        // Events from this fragment are ignored unless they carry the id -1.
        if (event.mUniqueId != -1 && event.mUniqueId == mUniqueId)
            return;

        boolean updateData = false;

        // Refreshes the post author and the author of an attached training in place, redraws the
        // header once if either matched, then updates every comment by that user at row i + 1.
        if (mNewsFeed != null && (mNewsFeed.author instanceof UserPreview) && ((UserPreview) mNewsFeed.author).id == event.mUser.id) {
            updateData = true;
            updateUser((UserPreview) mNewsFeed.author, event.mUser);
        }

        if (mNewsFeed != null && (mNewsFeed.content instanceof NewsFeedContentTraining) && ((NewsFeedContentTraining) mNewsFeed.content).training.getAuthor() != null && ((NewsFeedContentTraining) mNewsFeed.content).training.getAuthor() instanceof UserPreview && ((UserPreview) ((NewsFeedContentTraining) mNewsFeed.content).training.getAuthor()).id == event.mUser.id) {
            updateData = true;
            updateUser(((UserPreview) ((NewsFeedContentTraining) mNewsFeed.content).training.getAuthor()), event.mUser);
        }

        if (updateData) {
            getAdapter().notifyItemChanged(0);
        }

        for (int i = 0, size = mDataList.size(); i < size; i++) {
            NewsFeedComment comment = mDataList.get(i);

            if (comment != null && (comment.author instanceof UserPreview) && ((UserPreview) comment.author).id == event.mUser.id) {
                updateUser((UserPreview) comment.author, event.mUser);
                getAdapter().notifyItemChanged(i + 1);
            }
        }
    }

    @Subscribe(threadMode = MAIN)
    public void onEvent(RefreshCoachAttachmentEvent event)
    {
        LOGD(TAG, "RefreshCoachAttachmentEvent received:");

        // A leave clears the coach state. A join sets it to PENDING.
        if (event.mUniqueId == mUniqueId || !event.mIsSuccessful)
            return;

        if (mNewsFeed != null && (mNewsFeed.author instanceof UserPreview) && ((UserPreview) mNewsFeed.author).id == event.mId) {
            ((UserPreview) mNewsFeed.author).coachAttachmentState = event.mIsLeave ? null : CoachMembership.PENDING;
            getAdapter().notifyItemChanged(0);
            refreshItemsMenu();
        }
    }

    @Subscribe(threadMode = MAIN)
    public void onEvent(RefreshClubRegisterEvent event)
    {
        LOGD(TAG, "RefreshClubRegisterEvent received:");

        // Events from this fragment are ignored; for the club that wrote the post, the membership
        // is copied and the header and menu refreshed.
        if (event.mUniqueId == mUniqueId)
            return;

        if (mNewsFeed != null && (mNewsFeed.author instanceof ClubPreview) && ((ClubPreview) mNewsFeed.author).id == event.mClubId) {
            ((ClubPreview) mNewsFeed.author).membership = event.mClubMembership;
            getAdapter().notifyItemChanged(0);
            refreshItemsMenu();
        }
    }

    private void updateUser(UserPreview userToUpdate, UserPreview userInfosRefreshed)
    {
        // Copies the profile fields in place, so every row holding this same preview object shows
        // the change; the id and blocked flag are not copied.
        userToUpdate.firstname = userInfosRefreshed.firstname;
        userToUpdate.lastname = userInfosRefreshed.lastname;
        userToUpdate.gender = userInfosRefreshed.gender;
        userToUpdate.picture = userInfosRefreshed.picture;
        userToUpdate.accountType = userInfosRefreshed.accountType;
        userToUpdate.following = userInfosRefreshed.following;
        userToUpdate.coachAttachmentState = userInfosRefreshed.coachAttachmentState;
    }

    @Subscribe(threadMode = MAIN)
    public void onEvent(TrainingJob.UpdateTrainingEvent event)
    {
        LOGD(TAG, "UpdateTrainingEventJob received #" + event.mTrainingId);

        if (mNewsFeed == null)
            return;

        // Only a successful, non-notes, finished, non-body-building training that matches the one
        // in the post replaces it, followed by a header redraw.
        if (event.mIsSuccessful && !event.mIsNotes && event.mTraining.state == ContentState.FINISHED) {
            if (!event.mTraining.isBodyBuildingTraining()) {
                if (mNewsFeed.content instanceof NewsFeedContentTraining && ((NewsFeedContentTraining) mNewsFeed.content).training.getId().equals(event.mTraining.getId())) {
                    ((NewsFeedContentTraining) mNewsFeed.content).training = event.mTraining;
                    getAdapter().notifyItemChanged(0);
                }
            }
        }
    }

    @Subscribe(threadMode = MAIN)
    public void onEvent(UserJob.BlockUserEventJob event)
    {
        // Any open dialog is closed even when the block failed; only a successful block marks the
        // user.
        destroyCurrentDialog();

        if (event.mIsSuccessful) {
            setBlockUser(event.mUser.id, true);
        }
    }

    @Subscribe(threadMode = MAIN)
    public void onEvent(UserJob.UnblockUserEventJob event)
    {
        // Any open dialog is closed even when the unblock failed; only a successful unblock clears
        // the flag.
        destroyCurrentDialog();

        if (event.mIsSuccessful) {
            setBlockUser(event.mUser.id, false);
        }
    }

    private void setBlockUser(long userIdCibled, boolean blockEffectif)
    {
        boolean updateData = false;

        // When the user wrote the post, blocking closes the screen and unblocking refreshes the
        // menu; comments are not touched in that case. Otherwise each comment by that user is
        // marked, and the list is refreshed once if any matched.
        if (mNewsFeed != null && mNewsFeed.author instanceof UserPreview && ((UserPreview) mNewsFeed.author).id == userIdCibled) {
            updateData = true;
            ((UserPreview) mNewsFeed.author).blocked = blockEffectif;

            if (blockEffectif) {
                exit();
            }
            else {
                refreshItemsMenu();
            }
        }
        else {
            for (int i = 0, size = mDataList.size(); i < size; i++) {
                NewsFeedComment NewsFeedComment = mDataList.get(i);

                if (NewsFeedComment == null) continue;
                if (NewsFeedComment.author instanceof UserPreview && ((UserPreview) NewsFeedComment.author).id == userIdCibled) {
                    updateData = true;
                    ((UserPreview) NewsFeedComment.author).blocked = blockEffectif;
                }
            }

            if (updateData) {
                mItemAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected boolean isSwipeEnable()
    {
        // Swipe refresh stays on, and each swipe goes through loadDataBySwipe, so the post itself
        // is fetched again.
        return true;
    }
}
