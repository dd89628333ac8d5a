/*
 * Shows a paged news feed in one of three modes chosen from the fragment arguments: the main feed
 * (no id and no hashtag), the posts of one user or club (an id plus the is_user flag), or the
 * posts carrying one hashtag. Every load ends in sendRequest, which hides the add-post action,
 * calls the REST method for the current mode and hands results to the inherited treatResponse.
 * After loading, the list is kept current by EventBus handlers. Each one either patches an item of
 * the inherited mDataList and notifies the adapter at that position, or falls back to a full
 * reload through loadDataBySwipe or loadDataList. retrieveNewsFeed finds the item an event refers
 * to, and the mode fields must be read from the arguments before the base view setup runs.
 */
package com.nornetia.ui.newsfeed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.newsfeed.NewsFeedJob;
import com.nornetia.jobs.program.ProgramJob;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.jobs.util.FindUserLocationJob;
import com.nornetia.model.ContentState;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.filter.Filter;
import com.nornetia.model.newsfeed.NewsFeed;
import com.nornetia.model.newsfeed.NewsFeedComment;
import com.nornetia.model.newsfeed.NewsFeedContentAdsAthletes;
import com.nornetia.model.newsfeed.NewsFeedContentAdsClubs;
import com.nornetia.model.newsfeed.NewsFeedContentNoFriends;
import com.nornetia.model.newsfeed.NewsFeedContentPost;
import com.nornetia.model.newsfeed.NewsFeedContentRanking;
import com.nornetia.model.newsfeed.NewsFeedContentReminderTraining;
import com.nornetia.model.newsfeed.NewsFeedContentStartOnApp;
import com.nornetia.model.newsfeed.NewsFeedContentTraining;
import com.nornetia.model.newsfeed.NewsFeedList;
import com.nornetia.model.user.Gender;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserCompact;
import com.nornetia.model.user.UserPreview;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiNewsFeed;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemNewsFeedAdapter;
import com.nornetia.ui.author.user.network.UserNetworkActivity;
import com.nornetia.ui.event.AddPostActionVisibilityEvent;
import com.nornetia.ui.event.BaseEvent;
import com.nornetia.ui.event.ClubNotFoundEvent;
import com.nornetia.ui.event.DeleteNewsFeedEvent;
import com.nornetia.ui.event.NewsFeedCommentNotFoundEvent;
import com.nornetia.ui.event.NewsFeedNotFoundEvent;
import com.nornetia.ui.event.RefreshAppBarNewsFeedLayout;
import com.nornetia.ui.event.RefreshClubRegisterEvent;
import com.nornetia.ui.event.RefreshCoachAttachmentEvent;
import com.nornetia.ui.event.RefreshDiaryTrainingEvent;
import com.nornetia.ui.event.RefreshNewsFeedCommentEvent;
import com.nornetia.ui.event.RefreshNewsFeedEvent;
import com.nornetia.ui.event.RefreshNewsFeedLikeEvent;
import com.nornetia.ui.event.RefreshTrainingEvent;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.ui.event.RefreshUserEvent;
import com.nornetia.ui.event.RefreshUserLoggedEvent;
import com.nornetia.ui.event.UserNotFoundEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.util.MultiWSCallsFilter;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

/**
 * Fixes the item type of the shared list fragment to NewsFeed; this subclass supplies the request,
 * the empty-state texts, the filter storage and the event handlers.
 */
public class NewsFeedListFragment extends BaseNewsFeedListFragment<NewsFeed> {

    public static final String NAME = "NewsFeedListFragment";

    private static final String TAG = LogUtils.makeLogTag(NewsFeedListFragment.class);

    /**
     * Key that loadDataListEnable passes to mMultiWSCallsFilter to ask whether another feed
     * request may start now.
     */
    private static final int GET_NEWSFEED_CALL = 1;

    // 10 minutes
    private static final int MIN_DELAY_BEFORE_REFRESH_FROM_RESUME = 10 * 60000;

    /**
     * Written by both createBundle variants and read in onViewCreated with a default of true, so a
     * fragment built with no arguments still shows the create-post header.
     */
    private static final String BUNDLE_KEY_IS_CREATE_POST_ENABLED = "is_create_post_enabled";

    /**
     * Stays -1 unless the arguments carry "_id"; -1 together with an empty mHashTag is what makes
     * isMainNewsFeed true.
     */
    private long mId = -1;
    private boolean mIsUser;
    private String mAuthorName;
    private String mHashTag;
    /**
     * Read from "newsfeed_id", which neither createBundle here writes, so it stays -1 unless the
     * caller adds that key to the hashtag bundle itself.
     */
    private long mNewsFeedIdForHashTag = -1;
    private boolean mIsCreatePostEnabled = true;
    /**
     * Compared with isIdentityChanged in the RefreshUserEvent handler and replaced by a new
     * UserPreview once that handler goes on to update the list.
     */
    private UserCompact mLoggedUserCopy; // avoid refreshing the news feed when the logged user's identity did not change
    /**
     * Starts at construction time and is reset in onPause, so onResumeList measures how long the
     * screen was away, not how old the data is.
     */
    private long mLastRefreshFromResume = DateTime.now().getMillis();

    /**
     * Arguments for a user feed (isUser true) or a club feed (isUser false); the name is stored
     * only when non-empty, so onViewCreated then falls back to "" for mAuthorName, which is later
     * passed to the details screen.
     */
    public static Bundle createBundle(long id, boolean isUser, String userName, boolean isCreatePostEnabled) {
        Bundle bundle = new Bundle();
        bundle.putLong("_id", id);
        bundle.putBoolean("is_user", isUser);
        if (!TextUtils.isEmpty(userName)) {
            bundle.putString("_name", userName);
        }
        bundle.putBoolean(BUNDLE_KEY_IS_CREATE_POST_ENABLED, isCreatePostEnabled);
        return bundle;
    }

    /**
     * Arguments for a hashtag feed; no "_id" is written, so mId stays -1 and sendRequest takes the
     * hashtag branch, and post creation is always enabled.
     */
    public static Bundle createBundle(String hashTag) {
        Bundle bundle = new Bundle();
        bundle.putString("hashtag", hashTag);
        bundle.putBoolean(BUNDLE_KEY_IS_CREATE_POST_ENABLED, true);
        return bundle;
    }

    public static NewsFeedListFragment newInstance() {
        return newInstance(null);
    }

    /**
     * With null extra no arguments are set, and onViewCreated keeps every default, which gives the
     * main feed.
     */
    public static NewsFeedListFragment newInstance(Bundle extra) {
        NewsFeedListFragment fragment = new NewsFeedListFragment();
        if (extra != null) {
            fragment.setArguments(extra);
        }
        return fragment;
    }

    /**
     * The value passed here is the spacing this filter applies; loadDataListEnable relies on it to
     * decide whether a new feed call is allowed.
     */
    @Override
    protected MultiWSCallsFilter createMultiWSCallsFilter() {
        return new MultiWSCallsFilter(1 * 500);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_newsfeed_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The mode fields are filled before super.onViewCreated, so any overridden hook the base
        // class calls during its setup (such as getStaticHeaderView or isMainNewsFeed) already
        // sees the right mode.
        Bundle bundle = getArguments();
        // Snapshot of the logged user taken at view creation, used later to skip user refresh
        // events that change nothing visible.
        mLoggedUserCopy = new UserPreview(User.getLoggedUser());
        if (bundle != null) {
            mId = bundle.getLong("_id", -1);
            mIsUser = bundle.getBoolean("is_user", false);
            mAuthorName = bundle.getString("_name", "");
            // The hashtag keys are read only when present, so a user or club bundle leaves
            // mHashTag null and mNewsFeedIdForHashTag at -1.
            if (bundle.containsKey("hashtag")) {
                mHashTag = bundle.getString("hashtag");
                mNewsFeedIdForHashTag = bundle.getLong("newsfeed_id", -1);
            }
            mIsCreatePostEnabled = bundle.getBoolean(BUNDLE_KEY_IS_CREATE_POST_ENABLED, true);
        }
        super.onViewCreated(view, savedInstanceState);
        // The list is set up first; the adapter is then built over mDataList and attached, so
        // handlers can reach items either through mDataList or through getAdapter().
        setupList(null);
        ((View) mListView).setVerticalScrollBarEnabled(false);
        ((View) mListView).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_1));
        mItemAdapter = new ItemNewsFeedAdapter(mUniqueId, getContext(), mDataList, false, this);
        ((PagingRecyclerView) mListView).setAdapter(mItemAdapter);
        // The refresh circle starts at the start dimension and travels to that value plus the
        // offset dimension.
        int cancelTranslateY = getResources().getDimensionPixelOffset(R.dimen.swipe_list_circle_start_y);
        mSwipeContainer.setProgressViewOffset(false,
                cancelTranslateY,
                cancelTranslateY + getResources().getDimensionPixelOffset(R.dimen.swipe_list_circle_offset_y));
        // First load of the feed; later loads come from swipe, resume, paging or the event
        // handlers below.
        loadDataListWithDelay();
    }

    @Override
    public void onDestroyView() {
        // Adapter listeners are removed before the base class tears the view down.
        getAdapter().removeListeners();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stamping the time here means a short pause, then resume, never reloads; only an absence
        // longer than the limit does.
        mLastRefreshFromResume = DateTime.now().getMillis();
    }

    private ItemNewsFeedAdapter getAdapter() {
        return ((ItemNewsFeedAdapter) mItemAdapter);
    }

    @Override
    protected boolean withPostActionsInProgress() {
        return false;
    }

    @Override
    protected boolean onResumeList() {
        if (!withPostActionsInProgress() || getNbPostActionsInProgress() == 0) {
            // A reload on resume happens only when the base resume did not already refresh, the
            // first load was handled, and more than ten minutes passed since onPause. Example:
            // paused at 0 and resumed at 11 minutes gives 660000 > 600000, so loadDataBySwipe
            // runs; resumed at 9 minutes, nothing happens. The method always returns false.
            if (!super.onResumeList()) {
                long millis = DateTime.now().getMillis();
                if (millis - mLastRefreshFromResume > MIN_DELAY_BEFORE_REFRESH_FROM_RESUME
                        && mIsFirstLoadingTreated) {
                    loadDataBySwipe();
                }
            }
        }
        return false;
    }

    @Override
    protected int getNbPostActionsInProgress() {
        // The count is held by the application data holder, so posts started from other screens
        // are included in the plural message below.
        return MyApplication.getInstance().getDataHolder().getNbPostsInProgress();
    }

    @Override
    protected String getNbPostActionsInProgressMessage() {
        int nbPosts = getNbPostActionsInProgress();
        return getResources().getQuantityString(R.plurals.nb_posts_in_progress, nbPosts, nbPosts);
    }

    private boolean isMainNewsFeed() {
        return mId == -1 && TextUtils.isEmpty(mHashTag);
    }

    private void getCurrentUserLocation() {
        // Location work goes through the base permission check, called with false; the result of
        // that check is handled in doAccessLocationTreatment.
        checkAccessLocationPerms(false);
    }

    @Override
    protected void doAccessLocationTreatment(boolean isAccessPresent) {
        if (isAccessPresent) {
            final long lastUpdateTime = MyApplication.getInstance().getDataHolder().getLastUserLocationUpdate();
            // A new location is requested only when none was ever stored (time <= 0) or the stored
            // one is older than 900000 ms, which is 15 minutes. Example: last update 20 minutes
            // ago gives 1200000 > 900000, so a FindUserLocationJob is queued in the background.
            if (lastUpdateTime <= 0 || DateTime.now().getMillis() - lastUpdateTime > 900000L) {
                MyApplication.getInstance().getJobManager().addJobInBackground(FindUserLocationJob.findLocation());
            }
        }
    }

    /**
     * Search text and URL parameters are ignored; the url is only forwarded as the request tag.
     */
    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> parameters) {
        sendRequest(url);
    }

    private void sendRequest(final String requestTag) {
        // Hides both post actions before every request; setAddPostActionVisibility shows them
        // again from the server answer, and a failed request leaves them hidden.
        EventBus.getDefault().post(new AddPostActionVisibilityEvent(false, false, -1));
        // The three branches cover every case: if the feed is not main, then either mId is set or
        // mHashTag is non-empty, so exactly one request is sent.
        if (isMainNewsFeed()) {
            getCurrentUserLocation();
            // The main feed sends the location and filter id currently stored in the data holder;
            // the job queued by getCurrentUserLocation only affects later requests.
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNewsFeed().getNewsFeedList(new RestApiNewsFeed.OnGetNewsFeedListListener() {
                @Override
                public void onResult(Pagination pagination, NewsFeedList newsFeedList) {
                    // Callbacks can arrive after the fragment was removed, so each one checks
                    // isAdded before touching views.
                    if (isAdded()) {
                        LOGD(TAG, "Successful to getNewsFeedList()");
                        setAddPostActionVisibility(newsFeedList);
                        mSwipeContainer.setRefreshing(false);
                        treatResponse(pagination, newsFeedList);
                    }
                }

                @Override
                public void onFailure(GenericException e) {
                    if (isAdded()) {
                        mSwipeContainer.setRefreshing(false);
                        LOGE(TAG, "Failed to getNewsFeedList() " + e.toString(), e);
                        showLoadingDataFailed(e);
                    }
                }
            }, requestTag, MyApplication.getInstance().getDataHolder().getCurrentUserLocation(), MyApplication.getInstance().getDataHolder().getNewsFeedFilterId());
        } else if (mId != -1) {
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNewsFeed().getNewsFeedList(new RestApiNewsFeed.OnGetNewsFeedListListener() {
                @Override
                public void onResult(Pagination pagination, NewsFeedList newsFeedList) {
                    if (isAdded()) {
                        LOGD(TAG, "Successful to getNewsFeedList() #" + mId);
                        setAddPostActionVisibility(newsFeedList);
                        mSwipeContainer.setRefreshing(false);
                        treatResponse(pagination, newsFeedList);
                    }
                }

                @Override
                public void onFailure(GenericException e) {
                    if (isAdded()) {
                        LOGE(TAG, "Failed to getNewsFeedList() #" + mId + " " + e.toString(), e);
                        // 404 and 403 close the screen: a 403 shows the server message, a 404
                        // shows the unknown-user or club-not-found text, and a not-found event
                        // tagged with mUniqueId is posted before exit(). Any other error keeps the
                        // screen and shows the failure state.
                        if (e.getStatusCode() == 404
                                || e.getStatusCode() == 403) {
                            showTipMessage(e.getStatusCode() == 403 ? e.getMessage() : getString(mIsUser ? R.string.unknown_user : R.string.club_not_found));
                            EventBus.getDefault().post(mIsUser ?
                                    new UserNotFoundEvent(mUniqueId, mId) :
                                    new ClubNotFoundEvent(mUniqueId, mId));
                            exit();
                        } else {
                            mSwipeContainer.setRefreshing(false);
                            showLoadingDataFailed(e);
                        }
                    }
                }
            }, mId, mIsUser, requestTag);
        } else if (!TextUtils.isEmpty(mHashTag)) {
            // The hashtag request also sends mNewsFeedIdForHashTag, which is -1 unless the caller
            // supplied "newsfeed_id".
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNewsFeed().getNewsFeedList(new RestApiNewsFeed.OnGetNewsFeedListListener() {
                @Override
                public void onResult(Pagination pagination, NewsFeedList newsFeedList) {
                    if (isAdded()) {
                        LOGD(TAG, "Successful to getNewsFeedList() hashtag=" + mHashTag);
                        setAddPostActionVisibility(newsFeedList);
                        mSwipeContainer.setRefreshing(false);
                        treatResponse(pagination, newsFeedList);
                    }
                }

                @Override
                public void onFailure(GenericException e) {
                    if (isAdded()) {
                        LOGE(TAG, "Failed to getNewsFeedList() hashtag=" + mHashTag + " " + e.toString(), e);
                        mSwipeContainer.setRefreshing(false);
                        showLoadingDataFailed(e);
                    }
                }
            }, mHashTag, mNewsFeedIdForHashTag, requestTag);
        }
    }

    @Override
    protected boolean loadDataListEnable() {
        return mMultiWSCallsFilter.isCallEnable(GET_NEWSFEED_CALL);
    }

    /**
     * With no thread mode set, EventBus delivers this on the thread that posted the event.
     */
    @Subscribe
    public void onEvent(ScrollToTopPositionEvent event) {
        if (mListView != null) {
            mListView.scrollToTopPosition(true);
        }
    }

    /**
     * Any change of units triggers a full reload rather than a lookup of the affected items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUnitsEvent event) {
        LOGD(TAG, "RefreshUnitsEvent received:");
        // we could be smarter by using in RefreshUnitsEvent the modified units and search in the list if we can find feed with those units
        // for the moment here is the brute famous method
        loadDataBySwipe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewsFeedJob.PostNewsFeedEvent event) {
        LOGD(TAG, "PostNewsFeedEvent received");
        // The in-progress count is refreshed for every post event, successful or not, before the
        // filter below decides whether the new post is shown.
        refreshPostActionsInProgress();
        // A new post is shown on the main feed, on a hashtag feed, or on a user or club feed only
        // when its author has the same kind and the same id as the feed.
        if (event.mIsSuccessful
                && (isMainNewsFeed() || !TextUtils.isEmpty(mHashTag)
                || (event.mNewsFeed.author instanceof UserPreview && mIsUser && event.mNewsFeed.author.id == mId)
                || (event.mNewsFeed.author instanceof ClubPreview && !mIsUser && event.mNewsFeed.author.id == mId))) {
            // On a hashtag feed only posts whose tags contain the hashtag are inserted, compared
            // without case, so a "Run" feed accepts a post tagged "run".
            if (!TextUtils.isEmpty(mHashTag)) {
                if (!(event.mNewsFeed.content instanceof NewsFeedContentPost)
                        || event.mNewsFeed.content.tags == null
                        || event.mNewsFeed.content.tags.size() <= 0) {
                    return; // not a post with #
                } else {
                    boolean found = false;
                    for (String tag : event.mNewsFeed.content.tags) {
                        if (mHashTag.compareToIgnoreCase(tag) == 0) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        return; // this post does not contain the #
                    }
                }
            }
            // An empty adapter means the empty state is showing, so the list is made visible
            // before the first item is added.
            if (getAdapter().getData().size() == 0) {
                showList();
            }
            // The new post goes below the pinned cards at the top instead of above them.
            int index = computeInsertPostIndex();
            getAdapter().addData(index, event.mNewsFeed, false);
            notifyAdapter();
        }
    }

    /**
     * Scans at most the first ten items and returns the index just after the last reminder,
     * ranking, suggestion, start or no-friends card found there, or 0 when there is none or the
     * list is empty. Example: [Ranking, Post, AdsClubs, Post] gives 3, so the new post lands
     * before the second Post. Pinned cards beyond the tenth item are ignored.
     */
    private int computeInsertPostIndex() {
        int index = 0;
        if (getAdapter().getData() != null && getAdapter().getData().size() > 0) {
            int max = Math.min(10, getAdapter().getData().size());
            for (int i = 0; i < max; i++) {
                NewsFeed feed = getAdapter().getData().get(i);
                if (feed.content instanceof NewsFeedContentReminderTraining
                        || feed.content instanceof NewsFeedContentRanking
                        || feed.content instanceof NewsFeedContentAdsAthletes
                        || feed.content instanceof NewsFeedContentAdsClubs
                        || feed.content instanceof NewsFeedContentStartOnApp
                        || feed.content instanceof NewsFeedContentNoFriends) {
                    index = Math.max(index, i + 1);
                }
            }
        }
        return index;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewsFeedJob.UpdateNewsFeedEvent event) {
        LOGD(TAG, "UpdateNewsFeedEvent received");
        // Nothing to update when no item is loaded or the adapter does not exist yet.
        if (mDataList == null
                || mDataList.size() <= 0
                || getAdapter() == null) {
            return;
        }
        int nbItems = mDataList.size();
        NewsFeed feed;
        for (int i = 0; i < nbItems; i++) {
            feed = mDataList.get(i);
            // Only the first item with the same id is handled; the loop breaks after it.
            if (!TextUtils.isEmpty(feed.id)
                    && feed.id.equals(event.mNewsFeedId)) {
                // A failed update removes the item only when the server answered 404; other
                // failures leave the list unchanged.
                if (!event.mIsSuccessful) {
                    if (event.mHttpCodeStatus == 404) {
                        showTipMessage(getString(R.string.news_feed_not_found));
                        getAdapter().removeData(i);
                    }
                } else if (TextUtils.isEmpty(mHashTag) ||
                        (feed.content instanceof NewsFeedContentPost
                                && StringUtils.isStringContains(event.mMessage, "#" + mHashTag))) {
                    // Only post content carries the message text, so other content types are only
                    // redrawn.
                    if (feed.content instanceof NewsFeedContentPost) {
                        ((NewsFeedContentPost) feed.content).message = event.mMessage;
                    }
                    getAdapter().notifyItemChanged(i);
                } else {
                    getAdapter().removeData(i);
                    postProcessorDeleteNewsFeed();
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgramJob.DeleteProgramEvent event) {
        LOGD(TAG, "DeleteProgramEventJob received #" + event.mProgramId);
        // The reload waits 1250 ms and then checks isAdded, because the fragment may be detached
        // by the time the delayed task runs.
        mListContainer.postDelayed(() -> {
            if (isAdded()) {
                loadDataList();
            }
        }, 1250);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteNewsFeedEvent event) {
        LOGD(TAG, "DeleteNewsFeedEvent received");
        destroyCurrentDialog();
        NewsFeedPosition position = retrieveNewsFeed(event);
        // The item is removed when the server answered 404 or when the delete succeeded and the
        // item was found; a 404 for an item not in this list still shows the not-found message.
        if (event.mHttpCodeStatus == 404 || (event.mSuccessful && position != null && position.mNewsFeed != null)) {
            if (position != null) {
                getAdapter().removeData(position.mItemPosition);
                postProcessorDeleteNewsFeed();
            }
            if (event.mHttpCodeStatus == 404) {
                showTipMessage(getString(R.string.news_feed_not_found));
            }
        }
    }

    /**
     * Runs only when the last item was removed: other feeds show their empty state through
     * refreshIfNoDataAvailable, and the main feed reloads after 1250 ms, if still added.
     */
    private void postProcessorDeleteNewsFeed() {
        if (mDataList.size() == 0) {
            if (!isMainNewsFeed()) {
                refreshIfNoDataAvailable();
            } else {
                mListContainer.postDelayed(() -> {
                    if (isAdded()) {
                        loadDataList();
                    }
                }, 1250);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewsFeedNotFoundEvent event) {
        LOGD(TAG, "NewsFeedNotFoundEvent received");
        // Reuses the delete handler for the same feed id, so an item that no longer exists on the
        // server is dropped from the list.
        DeleteNewsFeedEvent p = new DeleteNewsFeedEvent(-1, true, -1, event.mNewsFeedId);
        onEvent(p);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewsFeedCommentNotFoundEvent event) {
        LOGD(TAG, "NewsFeedCommentNotFoundEvent received");
        DeleteNewsFeedEvent p = new DeleteNewsFeedEvent(-1, true, -1, event.mNewsFeedId);
        // The delete event is built only to locate the item through retrieveNewsFeed; nothing is
        // deleted here.
        NewsFeedPosition position = retrieveNewsFeed(p);
        if (position != null && position.mNewsFeed != null) {
            // The comment count is decremented and clamped at zero. Example: a count of 0 becomes
            // -1 and is reset to 0.
            --position.mNewsFeed.nbComments;
            position.mNewsFeed.nbComments = Math.max(0, position.mNewsFeed.nbComments);
            // The inline preview is cleared only when it is the comment that was not found.
            if (position.mNewsFeed.commentPreview != null
                    && position.mNewsFeed.commentPreview.id.equals(event.mNewsFeedCommentId)) {
                position.mNewsFeed.commentPreview = null;
            }
            getAdapter().notifyItemChanged(position.mItemPosition);
        }
    }

    @Override
    protected View getStaticHeaderView() {
        // With post creation disabled no static header is shown.
        return mIsCreatePostEnabled ? super.getStaticHeaderView() : null;
    }

    @Override
    protected boolean clearDataBeforeRefresh() {
        return true;
    }

    @Override
    protected int getGenericFilterId() {
        // Only the main feed uses its own filter id; user, club and hashtag feeds keep the base
        // one.
        return isMainNewsFeed() ? 100 : super.getGenericFilterId();
    }

    @Override
    protected void selectFilterView(Filter item) {
        // Filter choices are stored in the data holder only for the main feed; sendRequest passes
        // that stored value with the next main-feed request.
        if (isMainNewsFeed()) {
            MyApplication.getInstance().getDataHolder().setNewsFeedFilterId(item.id);
        }
    }

    @Override
    protected void removeFiltersView() {
        // Removing the filters stores null, while resetFiltersView below stores an empty string;
        // both reach the request as they are.
        if (isMainNewsFeed()) {
            MyApplication.getInstance().getDataHolder().setNewsFeedFilterId(null);
        }
    }

    @Override
    protected void resetFiltersView() {
        if (isMainNewsFeed()) {
            MyApplication.getInstance().getDataHolder().setNewsFeedFilterId("");
        }
    }

    @Override
    protected void dispatchNoDataAvailable() {
        // Empty and failed loads both tell the app bar layout to refresh before the base class
        // shows its state.
        EventBus.getDefault().post(new RefreshAppBarNewsFeedLayout(true));
    }

    @Override
    public void showLoadingDataFailed() {
        EventBus.getDefault().post(new RefreshAppBarNewsFeedLayout(true));
        super.showLoadingDataFailed();
    }

    @Override
    public void showLoadingDataFailed(GenericException exception) {
        EventBus.getDefault().post(new RefreshAppBarNewsFeedLayout(true));
        super.showLoadingDataFailed(exception);
    }

    /**
     * A null list posts nothing, so the actions stay hidden from the start of sendRequest.
     */
    private void setAddPostActionVisibility(NewsFeedList newsFeedList) {
        if (newsFeedList != null) {
            EventBus.getDefault().post(new AddPostActionVisibilityEvent(
                    newsFeedList.isPostUserEnabled(),
                    newsFeedList.isPostClubEnabled(),
                    newsFeedList.getFilterClubIdSelected()));
        }
    }

    @Override
    protected String getNoResultTitle() {
        // The empty-state title depends on the mode: the logged user's own profile, another
        // athlete, a club, a hashtag, or the main feed.
        if (mId != -1) {
            if (mIsUser) {
                return getString(mId == User.getLoggedUser().id ? R.string.user_profile_no_post_me_title : R.string.news_feed_no_post_athlete_title);
            } else {
                return getString(R.string.news_feed_no_post_club_title);
            }
        } else if (!TextUtils.isEmpty(mHashTag)) {
            return getString(R.string.news_feed_no_post_hashtag_title);
        } else {
            return getString(R.string.news_feed_no_post_title);
        }
    }

    @Override
    protected String getNoResultSubTitle() {
        if (mId != -1) {
            if (mIsUser) {
                return getString(mId == User.getLoggedUser().id ? R.string.user_profile_no_post_me_subtitle : R.string.news_feed_no_post_athlete_subtitle);
            } else {
                return getString(R.string.news_feed_no_post_club_subtitle);
            }
        } else if (!TextUtils.isEmpty(mHashTag)) {
            // The hashtag subtitle uses a male or female text depending on the logged user's
            // gender and inserts the tag with a leading "#".
            return getString(User.getLoggedUserGender() == Gender.MALE ? R.string.news_feed_no_post_hashtag_subtitle_male : R.string.news_feed_no_post_hashtag_subtitle_female, "#" + mHashTag);
        } else {
            return getString(R.string.news_feed_no_post_subtitle);
        }
    }

    @Override
    protected View.OnClickListener getNoDataAvailableActionListener() {
        return v -> loadDataList();
    }

    @Override
    protected String getNoDataAvailableActionTitle() {
        return getString(R.string.refresh);
    }

    @Override
    public void showNewsFeedDetails(int itemPosition, NewsFeed newsFeed, String commentId, boolean focusOnComment, boolean newComment) {
        // The multi-click filter stops a double tap from opening the details screen twice;
        // mAuthorName is passed along with the item.
        if (mMultiClickFilter.isClickEnable()) {
            UIUtils.startActivityFade(this, NewsFeedDetailsActivity.newInstance(NewsFeedDetailsActivity.createBundle(mAuthorName, itemPosition, newsFeed, commentId, focusOnComment, newComment)));
        }
    }

    @Override
    public void loadingPreviousNewsFeedComment(int position, String newsFeedId) {
        // nothing to do in this case
    }

    @Override
    public void commentNewsFeed(int itemPosition, NewsFeed newsFeed) {
        // Commenting opens the same details screen with focus on the comment field and the
        // new-comment flag set.
        showNewsFeedDetails(itemPosition, newsFeed, null, true, true);
    }

    @Override
    public void replyCommentNewsFeed(int position, String newsFeedId, NewsFeedComment comment) {
        // nothing to do here
    }

    @Override
    public void setLikeNewsFeedComment(int position, String newsFeedId, NewsFeedComment comment, boolean like, int nbLikes) {
        // nothing to do in this case
    }

    @Override
    public void showCommentOverflowMenu(int position, NewsFeedComment comment) {
        // nothing to do in this case
    }

    @Override
    public void showCommentsNewsFeed(final int itemPosition, NewsFeed newsFeed, boolean showEditText) {
        // The comment list is shown in the details screen, with showEditText deciding whether the
        // comment field gets focus.
        showNewsFeedDetails(itemPosition, newsFeed, null, showEditText, false);
    }

    @Override
    public void showClubsSuggestion() {
        if (mMultiClickFilter.isClickEnable()) {
            UIUtils.startActivityFade(this, GenericActivity.newInstance(GenericActivity.GenericType.CLUBS_SUGGESTION));
        }
    }

    @Override
    public void showUsersSuggestion() {
        if (mMultiClickFilter.isClickEnable()) {
            UIUtils.startActivityFade(this, UserNetworkActivity.newInstance(UserNetworkActivity.createBundle()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshDiaryTrainingEvent event) {
        LOGD(TAG, "RefreshDiaryTrainingEvent received:");
        // if we're today we are refreshing
        if (TextUtils.isEmpty(event.mDate) || TimeUnits.isToday(event.mDate)) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.AddTrainingEvent event) {
        if (event.mIsSuccessful) {
            // if it's today we are refreshing
            if (TimeUnits.isToday(event.mTrainingDateTime, event.mTrainingDate)) {
                loadDataBySwipe();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.DeleteTrainingEvent event) {
        if (!event.mIsSuccessful) {
            return;
        }
        LOGD(TAG, "DeleteTrainingEventJob received #" + event.mTrainingId);
        // Any loaded reminder card causes a reload, whatever training was deleted.
        int nbItems = mDataList.size();
        for (int i = 0; i < nbItems; i++) {
            if (mDataList.get(i).content instanceof NewsFeedContentReminderTraining) {
                loadDataBySwipe();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN) // no notifyAdapter() needed
    public void onEvent(RefreshTrainingEvent event) {
        LOGD(TAG, "RefreshTrainingEvent received");
        int nbItems = mDataList.size();
        // Reloads only when a reminder card refers to the refreshed training id.
        for (int i = 0; i < nbItems; i++) {
            NewsFeed feed = mDataList.get(i);
            if (feed.content instanceof NewsFeedContentReminderTraining
                    && StringUtils.equals(((NewsFeedContentReminderTraining) feed.content).id, event.mTrainingId)) {
                loadDataBySwipe();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.UpdateTrainingEvent event) {
        LOGD(TAG, "UpdateTrainingEventJob received #" + event.mTrainingId);
        // Failed updates, notes-only updates and updates not yet confirmed by the server are
        // ignored.
        if (!event.mIsSuccessful
                || event.mIsNotes
                || !event.mIsResponseFromServer) {
            return;
        }
        int nbItems = mDataList.size();
        for (int i = 0; i < nbItems; i++) {
            NewsFeed feed = mDataList.get(i);
            if (event.mTraining.state == ContentState.FINISHED && feed.content instanceof NewsFeedContentTraining) {
                NewsFeedContentTraining content = (NewsFeedContentTraining) feed.content;
                if (content.training.getId().equals(event.mTraining.getId())) {
                    content.training = event.mTraining;
                    getAdapter().notifyItemChanged(i);
                    break;
                }
            } else if (feed.content instanceof NewsFeedContentReminderTraining) {
                if (StringUtils.equals(((NewsFeedContentReminderTraining) feed.content).id, event.mTraining.getId())) {
                    loadDataBySwipe();
                    break;
                } else if (event.mTraining != null && TimeUnits.isToday(event.mTraining.getDate())
                        && event.mTraining.state != ContentState.TODO) {
                    // it could be a shared training
                    loadDataBySwipe();
                    break;
                }
            }
        }
    }

    /**
     * Delivered on the posting thread; the item is found by retrieveNewsFeed, and its like count
     * and state are copied from the event.
     */
    @Subscribe // no notifyAdapter() needed
    public void onEvent(RefreshNewsFeedLikeEvent event) {
        LOGD(TAG, "RefreshNewsFeedLikeEvent received");
        NewsFeedPosition position = retrieveNewsFeed(event);
        if (position == null || position.mNewsFeed == null) {
            return;
        }

        position.mNewsFeed.nbLikes = event.mNbLikes;
        position.mNewsFeed.like = event.mLike;
        getAdapter().notifyItemChanged(position.mItemPosition);
    }

    @Subscribe // no notifyAdapter() needed
    public void onEvent(RefreshNewsFeedCommentEvent event) {
        LOGD(TAG, "RefreshNewsFeedCommentEvent received");
        NewsFeedPosition position = retrieveNewsFeed(event);
        if (position == null || position.mNewsFeed == null) {
            return;
        }

        // A count of -1 means only the disable-comments flag changed; any other count also
        // triggers a fetch of the item so its comment preview matches the new comments.
        if (event.mNbComments != -1) {
            refreshNewsFeed(position);
            position.mNewsFeed.nbComments = event.mNbComments;
        } else {
            position.mNewsFeed.disableComments = event.mDisableComments;
        }
        getAdapter().notifyItemChanged(position.mItemPosition);
    }

    /**
     * Only sent when the network is available; on success only commentPreview is copied into the
     * item at the position captured when the call started, and failures are just logged.
     */
    private void refreshNewsFeed(final NewsFeedPosition newsFeedPosition) {
        if (NetworkUtils.isConnectivityAvailable()) {
            getWebServicesModule().provideRestApiNewsFeed().getNewsFeed(new RestApiNewsFeed.OnGetNewsFeedListener() {
                @Override
                public void onResult(NewsFeed newsFeed) {
                    if (isAdded()) {
                        LOGD(TAG, "Successful to getNewsFeed() #" + newsFeedPosition.mNewsFeed.id);
                        newsFeedPosition.mNewsFeed.commentPreview = newsFeed.commentPreview;
                        getAdapter().notifyItemChanged(newsFeedPosition.mItemPosition);
                    }
                }

                @Override
                public void onFailure(GenericException e) {
                    if (isAdded()) {
                        LOGE(TAG, "Failed to getNewsFeed() #" + newsFeedPosition.mNewsFeed.id + " " + e.toString(), e);
                    }
                }
            }, newsFeedPosition.mNewsFeed.id);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserLoggedEvent event) {
        LOGD(TAG, "RefreshUserLoggedEvent received:");
        // Reloads unless the event only concerns the chat state.
        if (!event.mRefreshChatState) {
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUserEvent event) {
        LOGD(TAG, "RefreshUserEvent received:");
        // Events this fragment sent itself are skipped, and so are events for the logged user
        // whose identity did not change against the stored snapshot; events for other users are
        // always processed.
        if (event.mUniqueId != -1 && event.mUniqueId == mUniqueId) {
            return; // the event was sent by this fragment
        } else if (event.mUser.id == User.getLoggedUser().id
                && mLoggedUserCopy != null
                && !mLoggedUserCopy.isIdentityChanged(event.mUser)) {
            return; // the logged user's identity did not change
        }
        mLoggedUserCopy = new UserPreview(event.mUser);
        boolean mustToRefresh;
        // Each item is checked in three places: its author, the users of an athlete-suggestion
        // card, and the author of a training. Each item that changed is redrawn on its own.
        int nbFeeds = mDataList.size();
        for (int i = 0; i < nbFeeds; i++) {
            mustToRefresh = false;
            NewsFeed feed = mDataList.get(i);
            if (feed != null && feed.author instanceof UserPreview
                    && ((UserPreview) feed.author).id == event.mUser.id) {
                updateUser((UserPreview) feed.author, event.mUser);
                mustToRefresh = true;
            }
            if (feed != null && feed.content instanceof NewsFeedContentAdsAthletes) {
                NewsFeedContentAdsAthletes content = ((NewsFeedContentAdsAthletes) feed.content);
                if (content.users != null) {
                    int nbUsers = content.users.size();
                    for (int j = 0; j < nbUsers; j++) {
                        if (content.users.get(j).id == event.mUser.id) {
                            updateUser(content.users.get(j), event.mUser);
                            mustToRefresh = true;
                            break;
                        } // == event.mUser.id
                    } // for
                } // content.users != null
            } // NewsFeedContentAdsAthletes
            if (feed != null && feed.content instanceof NewsFeedContentTraining) {
                NewsFeedContentTraining content = ((NewsFeedContentTraining) feed.content);
                if (content.training.getAuthor() != null
                        && content.training.getAuthor() instanceof UserPreview
                        && ((UserPreview) content.training.getAuthor()).id == event.mUser.id) {
                    updateUser((UserPreview) content.training.getAuthor(), event.mUser);
                    mustToRefresh = true;
                }
            } // NewsFeedContentTraining
            if (mustToRefresh) {
                getAdapter().notifyItemChanged(i);
            }
        } // for nbFeeds
    }

    /**
     * Copies the displayed fields only; the id is left as it is, since callers matched on it
     * already.
     */
    private void updateUser(UserPreview userPreview, UserPreview updateUser) {
        userPreview.firstname = updateUser.firstname;
        userPreview.lastname = updateUser.lastname;
        userPreview.gender = updateUser.gender;
        userPreview.picture = updateUser.picture;
        userPreview.accountType = updateUser.accountType;
        userPreview.following = updateUser.following;
        userPreview.coachAttachmentState = updateUser.coachAttachmentState;
        userPreview.blocked = updateUser.blocked;
    }

    /**
     * Returns null for events this fragment posted itself (same non -1 unique id) and for feeds
     * not in the list. The position carried by the event is tried first and used only if it is in
     * range and holds the same id; otherwise the list is searched. Example: hint 3, but the item
     * now sits at 5, so the id check fails at 3 and the scan returns 5.
     */
    private NewsFeedPosition retrieveNewsFeed(RefreshNewsFeedEvent refreshNewsFeedEvent) {
        NewsFeedPosition position = new NewsFeedPosition();
        boolean refresh = false;
        NewsFeed feed;

        if (refreshNewsFeedEvent.mUniqueId == -1 || refreshNewsFeedEvent.mUniqueId != mUniqueId) {
            if (refreshNewsFeedEvent.mItemPosition != -1 && mDataList.size() > refreshNewsFeedEvent.mItemPosition) {
                position.mNewsFeed = mDataList.get(refreshNewsFeedEvent.mItemPosition);
                if (position.mNewsFeed != null
                        && !TextUtils.isEmpty(position.mNewsFeed.id)
                        && position.mNewsFeed.id.equals(refreshNewsFeedEvent.mNewsFeedId)) {
                    position.mItemPosition = refreshNewsFeedEvent.mItemPosition;
                    refresh = true;
                }
            }
            if (!refresh) {
                int nbItems = mDataList.size();
                for (int i = 0; i < nbItems; i++) {
                    feed = mDataList.get(i);
                    if (feed != null
                            && !TextUtils.isEmpty(feed.id)
                            && feed.id.equals(refreshNewsFeedEvent.mNewsFeedId)) {
                        position.mNewsFeed = feed;
                        position.mItemPosition = i;
                        refresh = true;
                        break;
                    }
                }
            }
        }

        return refresh ? position : null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshCoachAttachmentEvent event) {
        LOGD(TAG, "RefreshCoachAttachmentEvent received:");
        if (event.mIsSuccessful) {
            // The filter id for the detached coach is dropped from the stored filters before the
            // reload, so the next request no longer sends it.
            MyApplication.getInstance().getDataHolder().removeFilterId(Long.toString(event.mId));
            loadDataBySwipe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshClubRegisterEvent event) {
        LOGD(TAG, "RefreshClubRegisterEvent received:");
        // Unlike the coach event, this reloads whether or not the registration succeeded, after
        // dropping the club's filter id.
        MyApplication.getInstance().getDataHolder().removeFilterId(Long.toString(event.mClubId));
        loadDataBySwipe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.BlockUserEventJob event) {
        // Any open dialog is closed first, even when blocking failed.
        destroyCurrentDialog();
        if (event.mIsSuccessful) {
            setBlockUser(event.mUser.id, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.UnblockUserEventJob event) {
        destroyCurrentDialog();
        if (event.mIsSuccessful) {
            setBlockUser(event.mUser.id, false);
        }
    }

    /**
     * Marks the user as blocked or unblocked as post author and inside athlete-suggestion cards,
     * then redraws the whole list once if any item changed, rather than row by row.
     */
    private void setBlockUser(long id, boolean block) {
        boolean mustToRefresh;
        NewsFeed feed;
        int nbItems = mDataList.size();
        boolean refresh = false;
        for (int i = 0; i < nbItems; i++) {
            feed = mDataList.get(i);
            mustToRefresh = false;
            if (feed != null && feed.author instanceof UserPreview
                    && ((UserPreview) feed.author).id == id) {
                mustToRefresh = true;
                ((UserPreview) feed.author).blocked = block;
            }
            if (feed != null && feed.content instanceof NewsFeedContentAdsAthletes) {
                NewsFeedContentAdsAthletes content = ((NewsFeedContentAdsAthletes) feed.content);
                if (content.users != null) {
                    int nbUsers = content.users.size();
                    for (int j = 0; j < nbUsers; j++) {
                        if (content.users.get(j).id == id) {
                            content.users.get(j).blocked = block;
                            mustToRefresh = true;
                            break;
                        } // content.users.get(j).id == id
                    } // for users
                } // content.users != null
            } // NewsFeedContentAdsAthletes
            if (mustToRefresh) {
                refresh = true;
            }
        } // for nbDataList
        if (refresh) {
            mItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }

    /**
     * Pairs a found item with its index in mDataList, as returned by retrieveNewsFeed.
     */
    static class NewsFeedPosition {
        NewsFeed mNewsFeed;
        int mItemPosition;
    }

    /**
     * Carries no data; posting it makes the handler above scroll the list to the top when the list
     * exists.
     */
    public static class ScrollToTopPositionEvent extends BaseEvent{
        public ScrollToTopPositionEvent() {
        }
    }

}
