/*
 * Base class for paged list screens. It inflates a subclass content layout into a shared root,
 * wires up the paging list, swipe-to-refresh, the shimmer/info view, the sticky headers and a
 * bottom button bar, and drives loading. Every load goes through the long loadDataList overload,
 * which checks attachment, connectivity and search mode, may reset the paging state, and then
 * calls the subclass's sendRequest. The subclass hands results back through treatResponse, usually
 * with a Pagination. That updates mNextUrl and the first/last page flags before items are merged
 * into mDataList and the adapter is notified. Filters come from the first-page response and are
 * shown as sticky headers. A filter change rewrites mInitialUrl, is broadcast over EventBus to
 * other instances with the same filter id, and triggers a reload.
 */
package com.nornetia.ui.widget.list;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nornetia.R;
import com.nornetia.model.DataList;
import com.nornetia.model.Tag;
import com.nornetia.model.filter.Filter;
import com.nornetia.model.filter.FilterItemsBuilder;
import com.nornetia.model.filter.FilterSection;
import com.nornetia.model.filter.FiltersList;
import com.nornetia.model.filter.GenericFilterItems;
import com.nornetia.network.Pagination;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.HFRecyclerViewAdapter;
import com.nornetia.ui.adapter.ItemStaticHeaderListMentionAdapter;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.dialog.ExtendFiltersBottomSheetDialogFragment;
import com.nornetia.ui.dialog.StdFiltersBottomSheetDialogFragment;
import com.nornetia.ui.event.ExceptionEvent;
import com.nornetia.ui.event.OnFilterItemsChangedEvent;
import com.nornetia.ui.search.OnSaveSearchQueryListener;
import com.nornetia.ui.search.OnSearchQueryListener;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.util.MultiWSCallsFilter;
import com.nornetia.ui.widget.DefaultShimmerPageView;
import com.nornetia.ui.widget.button.BottomBarButtonsView;
import com.nornetia.ui.widget.list.decoration.DividerItemDecoration;
import com.nornetia.ui.widget.list.stickyheader.HeaderListInstagramFilterView;
import com.nornetia.ui.widget.list.stickyheader.HeaderListMentionsView;
import com.nornetia.ui.widget.list.stickyheader.HeaderListPostActionsInProgressView;
import com.nornetia.ui.widget.list.stickyheader.HeaderListTagsView;
import com.nornetia.ui.widget.mention.CustomMentionable;
import com.nornetia.util.ColorUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * T is the item type held in mDataList. Implementing Paginable lets the paging list call
 * onLoadMoreItems when its loading footer is reached.
 */
public abstract class BaseListFragment<T> extends BaseFragment implements OnSearchQueryListener, PagingList.Paginable {
    private final static String         TAG                         = LogUtils.makeLogTag(BaseListFragment.class);
    private static final String         BUNDLE_KEY_SEARCH_MODE      = "search_mode";
    private static final String         BUNDLE_KEY_INITIAL_URL      = "initial_url";
    private static final int            THRESHOLD_BETWEEN_TWO_REFRESH_DATA = 3000;

    /**
     * Default delay in milliseconds passed to Handler.postDelayed by loadDataListWithDelay()
     * before TimerDataLoadingTask starts a load.
     */
    private static final int            DELAY_START_LOADING = 200;

    /**
     * Holds the pending delayed load. It is non-null only between startDataLoadingTimer and
     * killDataLoadingTimer, so at most one scheduled load exists at a time.
     */
    private Handler                     mTimerStartDataLoadingHandler;

    /**
     * Items accumulated across pages. treatResponse clears it when a first page arrives, appends
     * later pages, and inserts at the front when isAddFirst is set.
     */
    protected ArrayList<T>              mDataList                   = new ArrayList<>();
    protected View                      mRootLayout;
    protected View                      mListContainer;
    protected FrameLayout               mListContent;
    protected LinearLayoutCompat        mStickyHeadersList;
    protected DefaultShimmerPageView mDefaultView;
    protected BottomBarButtonsView      mBottomBarButtonsView;
    protected PagingList                mListView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected SwipeRefreshLayout        mSwipeContainer;

    /**
     * True while the next response should replace the list rather than extend it; treatResponse
     * sets it back to false after handling any response.
     */
    private boolean                  mIsFirstDataPage;
    /**
     * The PreviousValue fields are a snapshot taken by saveContext and put back by restoreContext
     * in onLoadMoreItems. If a refresh reset the paging state and the user reaches the footer
     * before it completes, load-more continues from the pre-refresh next URL.
     */
    private boolean                  mIsFirstDataPagePreviousValue;
    private boolean                  mIsLastDataPage;
    private boolean                  mIsLastDataPagePreviousValue;
    /**
     * URL of the next page as given by the last Pagination. An empty value makes
     * updateHasMoreItems report no more items and makes loadDataList treat the request as a first
     * page.
     */
    private String                      mNextUrl;
    private String                      mNextUrlDataPreviousValue;
    /**
     * Read from the fragment arguments. While it is true and no query is set, loads show the init
     * view instead of sending a request.
     */
    protected boolean                   mIsSearchMode;
    protected String                    mQuery                      = null;
    /**
     * URL of the first page. It starts as the argument URL, but the filter code strips filter
     * parameters from it and may set it to null or to a bare path.
     */
    private String                      mInitialUrl                 = null;
    private String                      mBaseUrl                    = null;
    /**
     * Set in onAttach when the host activity implements the interface; it receives every non-empty
     * query that loadDataList records.
     */
    private OnSaveSearchQueryListener   mOnSaveSearchQueryListener;

    /**
     * Becomes true once the first response has been handled. Before that, swipe refresh bypasses
     * the swipe throttle, and treatResponseFinished snapshots the initial filters.
     */
    protected boolean                   mIsFirstLoadingTreated      = false;
    /**
     * Total count taken from the first-page response. It survives recreation through
     * onSaveInstanceState, and decreaseNbTotalResponses keeps it at zero or above.
     */
    protected int                       mNbTotalResponses           = 0;

    // Manage filters
    protected FiltersList mFiltersList;
    /**
     * Copy of the filters received with the very first response; resetFilters copies it back into
     * mFiltersList so that later edits never touch the snapshot.
     */
    protected FiltersList mInitialFiltersList;

    /**
     * Two independent throttles: one guards taps on the filter headers and the filter dialog, the
     * other guards swipe refreshes, so a tap does not consume the swipe allowance.
     */
    private final MultiClicksFilter     mMultiClicksFilter          = new MultiClicksFilter();
    private final MultiClicksFilter     mMultiSwipeFilter           = new MultiClicksFilter();

    /**
     * Tracks in-flight web-service calls; cancelPendingGetRequest resets it. It is replaced in
     * onCreateView by createMultiWSCallsFilter so subclasses can supply their own.
     */
    protected MultiWSCallsFilter        mMultiWSCallsFilter         = new MultiWSCallsFilter();

    /**
     * Layout-manager state captured by saveListState; restoreListState applies it once and then
     * drops it.
     */
    private Parcelable                  mRecyclerViewState;
    /**
     * Last parameter list given to loadDataList, reused by swipe refresh and by query reloads so
     * they keep the same filters.
     */
    private List<UrlParameter> mParameters;

    /**
     * Stores the search-mode flag in the given bundle, attaches it as the arguments and returns
     * the same fragment instance for chaining.
     */
    protected static BaseListFragment newInstance(Bundle bundle, BaseListFragment fragment, boolean isSearchMode) {
        bundle.putBoolean(BUNDLE_KEY_SEARCH_MODE, isSearchMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Writes both argument keys read back in onViewCreated; a null initialUrl is allowed and
     * leaves mInitialUrl and mBaseUrl null.
     */
    protected static Bundle createBundle(Bundle bundle, String initialUrl, boolean isSearchMode) {
        bundle.putBoolean(BUNDLE_KEY_SEARCH_MODE, isSearchMode);
        bundle.putString(BUNDLE_KEY_INITIAL_URL, initialUrl);
        return bundle;
    }

    protected static Bundle createBundle(Bundle bundle, boolean isSearchMode) {
        return createBundle(bundle, null, isSearchMode);
    }

    /**
     * Layout inflated into mListContent by onViewCreated. It is expected to contain
     * R.id.paging_list; R.id.swipe_list_container is optional because the swipe setup is skipped
     * when it is absent.
     */
    protected abstract int getContentLayoutResource();

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the response total is persisted here, under a key named after the field;
        // onActivityCreated reads it back.
        outState.putInt("mNbTotalResponses", mNbTotalResponses);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved state exists only when the fragment is being recreated; on a fresh start the
        // count keeps its default of zero.
        if (savedInstanceState != null) {
            mNbTotalResponses = savedInstanceState.getInt("mNbTotalResponses");
        }
    }

    /**
     * Returns the data list, creating it if needed
     */
    protected ArrayList getDataList() {
        // Recreates the list if a subclass has set the protected field to null, so callers in this
        // class can always index into the result.
        if (mDataList == null) {
            mDataList = new ArrayList<T>();
        }
        return mDataList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before the views are built, so an overridden createMultiWSCallsFilter is in
        // place before any load can be triggered.
        mMultiWSCallsFilter = createMultiWSCallsFilter();

        final View layout = super.onCreateView(inflater, container, savedInstanceState);

        // These lookups expect the root layout to define all six ids; the retry handler,
        // sticky-header code and bottom-bar methods use the results without null checks.
        mRootLayout = layout.findViewById(R.id.root_layout);
        mDefaultView = layout.findViewById(R.id.default_view);
        mStickyHeadersList = layout.findViewById(R.id.sticky_headers_list);
        mListContainer = layout.findViewById(R.id.list_container);
        mListContent = layout.findViewById(R.id.list_content);
        mBottomBarButtonsView = layout.findViewById(R.id.bottom_bar_buttons);
        return layout;
    }

    protected MultiWSCallsFilter createMultiWSCallsFilter() {
        return new MultiWSCallsFilter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no arguments, search mode stays false and both URLs stay null; otherwise mBaseUrl
        // and mInitialUrl start from the same argument URL.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            mIsSearchMode = bundle.getBoolean(BUNDLE_KEY_SEARCH_MODE, false);
            mBaseUrl = mInitialUrl = bundle.getString(BUNDLE_KEY_INITIAL_URL, null);
        }

        // Get content view in order to init list view
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout parameters are set explicitly after adding it:
        // full width, height wrapping the content.
        final View v = inflater.inflate(getContentLayoutResource(), null);
        if (v != null) {
            mListView = v.findViewById(R.id.paging_list);
            mSwipeContainer = v.findViewById(R.id.swipe_list_container);
            mListContent.addView(v);
            v.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

            ((View) mListView).setTag(HelpUtils.generateUUID());

            // Lets the paging list call onLoadMoreItems on this fragment when more items are
            // needed.
            mListView.setPaginableListener(this);
        }

        // retry integration
        mDefaultView.setOnClickRetryConnectionListener(v1 -> loadDataList(getInitialUrl(),
                mQuery, false, true, true, false, mFiltersList != null ? mFiltersList.toUrlParameters() : null));

        mDefaultView.setDataPageView(mListContainer);

        // The static header is added only when the subclass enables post actions and reports a
        // positive count; otherwise getStaticHeaderView returns null and the header list is
        // hidden.
        addStickyHeader();

        // In search mode, when withNoHeaderList() is true, this shows the default title and
        // subtitle until a query is loaded.
        setupInitView();

        setDropshadowVisibility(getDropshadowVisibility());

        // Swipe refresh layout
        if (mSwipeContainer != null) {
            // A pull calls loadDataBySwipe(false), which honours the swipe throttle once the first
            // load has been handled.
            mSwipeContainer.setOnRefreshListener(() -> loadDataBySwipe());
            int color = ColorUtils.getThemeAccent1Color(getContext());
            int colorIfDisabled = ContextCompat.getColor(getContext(), R.color.background_5);
            // The spinner background is background_5 when isContrastActivated returns false for
            // the accent colour against background_5, and white when it returns true; all four
            // scheme colours use the accent.
            int backgroundColor = !ColorUtils.isContrastActivated(color, colorIfDisabled, getContext())
                    ?
                    ContextCompat.getColor(getContext(), R.color.background_5)
                    :
                    Color.WHITE;
            mSwipeContainer.setProgressBackgroundColorSchemeColor(backgroundColor);
            mSwipeContainer.setColorSchemeColors(color, color, color, color);

            // Swipe is disabled unless a subclass overrides isSwipeEnable, which returns false by
            // default.
            setSwipeEnabled(isSwipeEnable());
        }

        // The filter view hook runs only when an initial URL exists; the default resetFiltersView
        // does nothing.
        if (!TextUtils.isEmpty(getInitialUrl())) {
            resetFiltersView();
        }
    }

    protected String getInitialUrl() {
        return mInitialUrl;
    }

    protected void setInitialUrl(String initUrl) {
        mInitialUrl = initUrl;
    }

    protected boolean isFirstDataPage() {
        return mIsFirstDataPage;
    }

    /**
     * Requires mSwipeContainer to be non-null; the base class calls it only inside the null check
     * in onViewCreated.
     */
    protected void setSwipeEnabled(boolean enabled) {
        mSwipeContainer.setEnabled(enabled);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // If the loading footer is already the last visible row on resume, the next page is
        // fetched straight away instead of waiting for another scroll.
        onResumeList();
        refreshPostActionsInProgress();
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter drops the RecyclerView's reference to it when the view hierarchy
        // is destroyed.
        if (mListView instanceof RecyclerView) {
            ((RecyclerView) mListView).setAdapter(null);
        }

        if (getView() != null) {
            removeStickyHeaders();
        }

        // Cancels any scheduled delayed load before the view is destroyed.
        killDataLoadingTimer();

        super.onDestroyView();
    }

    /**
     * Returns true only when a load-more was started because the footer was visible.
     */
    protected boolean onResumeList() {
        if (isLoadingFooterLastVisibleItemPosition()) {
            onLoadMoreItems();
            return true;
        }
        return false;
    }

    /**
     * Starts a delayed data loading
     */
    private void startDataLoadingTimer(int delay) {
        // Cancel existing timer
        killDataLoadingTimer();

        // Start
        mTimerStartDataLoadingHandler = new Handler();
        // Handler() binds to the calling thread's looper. Killing any earlier handler first means
        // rapid calls restart the delay instead of stacking several loads.
        mTimerStartDataLoadingHandler.postDelayed(new TimerDataLoadingTask(), delay);
    }

    /**
     * Removing callbacks with a null token cancels every posted task and message on this handler.
     */
    private void killDataLoadingTimer() {
        if (mTimerStartDataLoadingHandler != null) {
            mTimerStartDataLoadingHandler.removeCallbacksAndMessages(null);
            mTimerStartDataLoadingHandler = null;
        }
    }

    /**
     * TimerTask is used here only as a Runnable for Handler.postDelayed. run hops to the UI thread
     * and loads only if the fragment is still added; the no-argument loadDataList also skips
     * search mode.
     */
    private class TimerDataLoadingTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(() -> {
                if (isAdded()) {
                    loadDataList();
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadMoreItems() {
        // The snapshot is restored first so a half-finished refresh does not leave paging flags
        // pointing at the first page. The next page is then loaded with no spinner, clearing
        // enabled and no pagination reset. If mNextUrl is empty, loadDataList resets to a first
        // page anyway, because the URL is empty and no spinner is requested.
        restoreContext();
        cancelPendingGetRequest();
        stopSwipeAnimation();
        LogUtils.LOGD(TAG, "onLoadMoreItems");
        // The next-page URL is sent with the current query but without the extra parameter list,
        // so mParameters becomes null in loadDataList.
        loadDataList(mNextUrl, mQuery);
    }

    /**
     * This is decided only for a RecyclerView with a LinearLayoutManager and an
     * HFRecyclerViewAdapter; the adapter judges whether the last visible position is its loading
     * footer. Any other setup yields false.
     */
    private boolean isLoadingFooterLastVisibleItemPosition() {
        boolean isLoadingFooterLastVisibleItemPosition = false;

        if (mListView instanceof RecyclerView) {
            RecyclerView.LayoutManager layoutManager = ((RecyclerView) mListView).getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager && ((RecyclerView) mListView).getAdapter() instanceof HFRecyclerViewAdapter) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                HFRecyclerViewAdapter adapter = (HFRecyclerViewAdapter) ((RecyclerView) mListView).getAdapter();
                isLoadingFooterLastVisibleItemPosition = adapter.isLoadingFooterLastVisibleItemPosition(lastVisibleItemPosition);
            }
        }
        return isLoadingFooterLastVisibleItemPosition;
    }

    /**
     * Setup RecyclerView with default parameters like internal padding, layout manager
     */
    protected void setupList() {
        // Default setup: divider decoration, top padding 0, bottom padding kept, list background
        // applied, vertical layout. Both side paddings are set to the current left padding through
        // the overload chain.
        setupList(new DividerItemDecoration(getContext()), 0, true);
    }

    protected void setupList(boolean isVertical) {
        // Same defaults as setupList(), but the orientation is given by isVertical.
        setupList(new DividerItemDecoration(getContext()), 0, -1, true, isVertical);
    }

    /**
     * A paddingTop of -1 keeps the existing top padding, and the list background is left
     * untouched.
     */
    protected void setupList(RecyclerView.ItemDecoration divider) {
        setupList(divider, -1, false);
    }

    protected void setupList(RecyclerView.ItemDecoration divider, int paddingTop, boolean setBackgroundColor) {
        setupList(divider, paddingTop, -1, setBackgroundColor);
    }

    protected void setupList(RecyclerView.ItemDecoration divider, int paddingTop, int paddingBottom, boolean setBackgroundColor) {
        setupList(divider, paddingTop, paddingBottom, setBackgroundColor, true);
    }

    /**
     * This overload always uses a vertical SmoothScrollLinearLayoutManager and sets both side
     * paddings to paddingLeftRight.
     */
    protected void setupList(RecyclerView.ItemDecoration divider, int paddingTop, int paddingBottom, int paddingLeftRight, boolean setBackgroundColor) {
        setupList(divider, paddingTop, paddingBottom,
                paddingLeftRight,
                setBackgroundColor, new SmoothScrollLinearLayoutManager(getActivity(), true));
    }

    /**
     * Takes the current left padding as the value for both sides, so an asymmetric XML padding
     * becomes symmetric.
     */
    protected void setupList(RecyclerView.ItemDecoration divider, int paddingTop, int paddingBottom, boolean setBackgroundColor, boolean isVertical) {
        setupList(divider, paddingTop, paddingBottom,
                ((RecyclerView) mListView).getPaddingLeft(),
                setBackgroundColor, new SmoothScrollLinearLayoutManager(getActivity(), isVertical));
    }

    /**
     * Applies only when the paging list is a RecyclerView. A padding of -1 for top or bottom keeps
     * the current value; the left and right paddings are always set to paddingLeftRight. Each call
     * adds another item decoration, so calling it twice with dividers yields two dividers.
     */
    protected void setupList(RecyclerView.ItemDecoration divider, int paddingTop, int paddingBottom,
                             int paddingLeftRight,
                             boolean setBackgroundColor, RecyclerView.LayoutManager layoutManager) {
        if (mListView instanceof RecyclerView) {
            if (divider != null) {
                ((RecyclerView) mListView).addItemDecoration(divider);
            }

            // Other configuration
            ((RecyclerView) mListView).setHasFixedSize(true);

            // Set layout manager
            mLayoutManager = layoutManager;
            ((RecyclerView) mListView).setLayoutManager(mLayoutManager);

            // Define final padding
            ((RecyclerView) mListView).setPadding(paddingLeftRight,
                    paddingTop == -1 ? ((RecyclerView) mListView).getPaddingTop() : paddingTop,
                    paddingLeftRight,
                    paddingBottom == -1 ? ((RecyclerView) mListView).getPaddingBottom() : paddingBottom);

            // Set list background
            if (setBackgroundColor) {
                ((RecyclerView) mListView).setBackgroundColor(getBackgroundListColor());
            }
        }
    }

    /**
     * Colours the root layout and the default view together, so the info and error view matches
     * the screen behind the list.
     */
    protected void setBackgroundColor(int color) {
        mRootLayout.setBackgroundColor(color);
        mDefaultView.setBackgroundColor(color);
    }

    protected int getBackgroundListColor() {
        return ContextCompat.getColor(getActivity(), R.color.background_1);
    }

    protected void scrollToTopPosition() {
        scrollToPosition(0);
    }

    /**
     * The scroll is posted 150 ms later and is skipped if the fragment has been detached or no
     * layout manager is set. Position 0 is used by scrollToTopPosition.
     */
    protected void scrollToPosition(final int position) {
        if (mListView instanceof RecyclerView) {
            ((RecyclerView) mListView).postDelayed(() -> {
                if (isAdded() && mLayoutManager != null) {
                    mLayoutManager.scrollToPosition(position);
                }
            }, 150);
        }
    }

    /**
     * Captures the layout manager's scroll state so that restoreListState can reapply it after the
     * list content is rebuilt.
     */
    protected void saveListState() {
        if (null != mListView && null != ((RecyclerView) mListView).getLayoutManager()) {
            mRecyclerViewState = ((RecyclerView) mListView).getLayoutManager().onSaveInstanceState();
        }
    }

    /**
     * The saved state is cleared after use, so a second call without a new saveListState does
     * nothing.
     */
    protected void restoreListState() {
        if (null != mRecyclerViewState && null != mListView && null != ((RecyclerView) mListView).getLayoutManager()) {
            ((RecyclerView) mListView).getLayoutManager().onRestoreInstanceState(mRecyclerViewState);
            mRecyclerViewState = null;
        }
    }

    protected void loadDataBySwipe() {
        loadDataBySwipe(false);
    }

    private void loadDataBySwipe(boolean forceRefresh) {
        loadDataBySwipe(forceRefresh, true);
    }

    /**
     * The refresh proceeds if the first load has not been handled yet, if it is forced, or if the
     * swipe throttle allows it; otherwise only the spinner is stopped. The context is saved before
     * loading so that a load-more can roll back. Pagination is reset when an initial URL exists,
     * and clearing follows clearDataBeforeRefresh.
     */
    protected void loadDataBySwipe(boolean forceRefresh, boolean withLoadingSpinner) {
        if (!mIsFirstLoadingTreated || forceRefresh || mMultiSwipeFilter.isClickEnable()) {
            cancelPendingGetRequest();
            saveContext();
            loadDataList(getInitialUrl(), mQuery, false, withLoadingSpinner,
                    clearDataBeforeRefresh(),
                    !TextUtils.isEmpty(getInitialUrl()), mParameters);
        } else {
            stopSwipeAnimation();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void cancelPendingGetRequest() {
        // Resets every call tracked by mMultiWSCallsFilter; every load path in this class calls it
        // before sending a new request.
        mMultiWSCallsFilter.resetAll();
    }

    /**
     * Reacts only to errors tagged with this fragment's mUniqueId. The error view appears 250 ms
     * later and is skipped if the fragment is no longer added by then.
     */
    @Subscribe
    public void onEvent(ExceptionEvent exceptionEvent) {
        if (exceptionEvent.mUniqueId == mUniqueId) {
            LogUtils.LOGD(TAG, "ExceptionEvent received:");
            mDefaultView.postDelayed(() -> {
                if (isAdded()) {
                    showLoadingDataFailed();
                }
            }, 250);
        }
    }

    protected void cancelSendRequest() {
        stopSwipeAnimation();
    }

    /**
     * Manage persistent footer
     */
    protected void addPersistentButton(int index, String text, View.OnClickListener listener) {
        // index selects the button slot in the bottom bar; setPersistentButtonText updates the
        // same slot without a listener.
        mBottomBarButtonsView.setButton(index, text, listener);
    }

    protected void setPersistentButtonText(int index, String text) {
        mBottomBarButtonsView.setButton(index, text);
    }

    protected void animatePersistentBar(boolean isVisible) {
        animatePersistentBar(isVisible, null);
    }

    private void animatePersistentBar(boolean isVisible, Animation.AnimationListener listener) {
        UIUtils.animatePersistentFooter(getActivity(), mBottomBarButtonsView, isVisible, listener);
    }

    /**
     * Manage Sticky headers
     */
    protected void removeStickyHeaders() {
        // Removes every sticky header, including the filter, mention and tag headers, not just the
        // post-actions one.
        if (mStickyHeadersList != null) {
            mStickyHeadersList.removeAllViews();
        }
    }

    protected void addStickyHeader() {
        addStickyHeader(getStaticHeaderView());
    }

    /**
     * The header is added only if no child with the same id exists yet, so repeated calls do not
     * duplicate it. The container is shown only while it has at least one child.
     */
    protected void addStickyHeader(View stickyHeader) {
        if (stickyHeader != null && mStickyHeadersList.findViewById(stickyHeader.getId()) == null) {
            mStickyHeadersList.addView(stickyHeader);
        }

        mStickyHeadersList.setVisibility(mStickyHeadersList.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes just the first child whose id matches, then hides the container if it is now empty.
     */
    protected void removeStickyHeader(int headerId) {
        for (int i = 0; i < mStickyHeadersList.getChildCount(); i++) {
            if (mStickyHeadersList.getChildAt(i).getId() == headerId) {
                mStickyHeadersList.removeViewAt(i);
                break;
            }
        }

        mStickyHeadersList.setVisibility(mStickyHeadersList.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    protected boolean withPostActionsInProgress() {
        return false;
    }

    /**
     * Reuses the existing post-actions header when present and refreshes its message; otherwise it
     * creates one. It returns null when the feature is off or the count is zero, which
     * addStickyHeader ignores.
     */
    protected View getStaticHeaderView() {
        View headerView = null;

        if (withPostActionsInProgress() && getNbPostActionsInProgress() > 0) {
            headerView = getStickyHeader(R.id.sticky_header_post_actions_in_progress);
            if (headerView == null) {
                headerView = new HeaderListPostActionsInProgressView(getContext());
            }
            ((HeaderListPostActionsInProgressView) headerView).refresh(getNbPostActionsInProgressMessage());
        }

        return headerView;
    }

    protected int getNbPostActionsInProgress() {
        return 0;
    }

    protected String getNbPostActionsInProgressMessage() {
        return null;
    }

    protected View getStickyHeader(int stickyHeaderId) {
        return mStickyHeadersList.findViewById(stickyHeaderId);
    }

    protected void refreshPostActionsInProgress() {
        // With a count of zero this removes all sticky headers, not only the post-actions header.
        if (withPostActionsInProgress()) {
            if (getNbPostActionsInProgress() > 0) {
                addStickyHeader();
            } else {
                removeStickyHeaders();
            }
        }
    }

    /**
     * Marks more items as available exactly when mNextUrl is non-empty; the second argument is
     * true in both cases.
     */
    protected void updateHasMoreItems() {
        // Handle list appearance
        if (!TextUtils.isEmpty(mNextUrl)) {
            mListView.setHasMoreItems(true, true);
        } else {
            mListView.setHasMoreItems(false, true);
        }
    }

    protected int getInitIcon() {
        return -1;
    }

    protected boolean isSwipeEnable() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_list_root;
    }

    /**
     * Subclasses can return false to make every loadDataList call a no-op.
     */
    protected boolean loadDataListEnable() {
        return true;
    }

    protected void loadDataListWithDelay() {
        loadDataListWithDelay(DELAY_START_LOADING);
    }

    protected void loadDataListWithDelay(int delay) {
        startDataLoadingTimer(delay);
    }

    /**
     * The reload is skipped only when both queries are non-empty, the list already holds items,
     * and the queries are equal ignoring case. For example, "Run" followed by "run" with five
     * items loaded does nothing, while "runs" reloads the initial URL with spinner, clearing and
     * mParameters.
     */
    protected void loadDataList(String searchQuery) {
        // Reload data if search query has changed
        if (!(!TextUtils.isEmpty(searchQuery) && !TextUtils.isEmpty(mQuery) && getDataList().size() > 0 &&
                mQuery.length() == searchQuery.length() &&
                mQuery.equalsIgnoreCase(searchQuery))) {
            loadDataList(getInitialUrl(), searchQuery, false, true, true, false, mParameters);
        }
    }

    protected void loadDataList(boolean byPassSearchMode) {
        // With a null URL and no spinner, loadDataList resets the paging state to a first page
        // before sending.
        loadDataList(null, null, byPassSearchMode, false, true, false);
    }

    protected void loadDataList() {
        // In search mode this does nothing, so the delayed timer never loads without a query.
        if (!mIsSearchMode) {
            loadDataList(getInitialUrl(), (String) null);
        }
    }

    protected void loadDataList(String url, List<UrlParameter> parameters) {
        loadDataList(url, null, false, false, true, false, parameters);
    }

    protected void loadDataList(String url, String searchQuery, List<UrlParameter> parameters) {
        loadDataList(url, searchQuery, false, false, true, false, parameters);
    }

    private void loadDataList(String url, String searchQuery) {
        loadDataList(url, searchQuery, false, false, true, false);
    }

    protected void loadDataList(String url, String searchQuery, boolean byPassSearchMode,
                                boolean withLoadingSpinner, boolean clearOldContent, boolean resetPagination) {
        loadDataList(url, searchQuery, byPassSearchMode, withLoadingSpinner, clearOldContent, resetPagination, null);
    }

    /**
     * The query and parameters are recorded before the connectivity check, so they are kept even
     * when the device is offline. The connectivity check gets true only when a spinner is wanted
     * and there is no header list. In search mode with an empty query and no bypass, the init view
     * is shown instead of a request.
     */
    protected void loadDataList(String url, String searchQuery, boolean byPassSearchMode,
                                boolean withLoadingSpinner,
                                boolean clearOldContent,
                                boolean resetPagination, List<UrlParameter> parameters) {
        // Resume activity ?
        if (isAdded()) {
            // Check if loading must be performed
            if (loadDataListEnable()) {
                cancelPendingGetRequest();
                stopSwipeAnimation();

                // Save search query
                mQuery = searchQuery;
                mParameters = parameters;
                if (mOnSaveSearchQueryListener != null && !TextUtils.isEmpty(searchQuery)) {
                    mOnSaveSearchQueryListener.onSaveSearchQuery(searchQuery);
                }

                LogUtils.LOGD(TAG, "------------");
                LogUtils.LOGD(TAG, "url=" + url);
                LogUtils.LOGD(TAG, "byPassSearchMode=" + byPassSearchMode);
                LogUtils.LOGD(TAG, "refresh=" + withLoadingSpinner);
                LogUtils.LOGD(TAG, "withNoHeaderList()=" + withNoHeaderList());
                LogUtils.LOGD(TAG, "clearContentBeforeRefresh=" + clearOldContent);

                // Connexion check, if required
                if (mDefaultView.isConnectivityAvailable(withLoadingSpinner && withNoHeaderList())) {

                    if (!byPassSearchMode && mIsSearchMode && TextUtils.isEmpty(mQuery)) {
                        setupInitView();
                    } else {

                        // Reinit pagination attributes if needed
                        if (TextUtils.isEmpty(url) || resetPagination) {
                            if (!withLoadingSpinner || clearOldContent) {
                                mIsFirstDataPage = true;
                                mIsLastDataPage = false;
                                mNextUrl = "";
                            }
                        }

                        // Send API request
                        sendRequest(url, searchQuery, parameters);
                    }
                } else {
                    stopSwipeAnimation();
                }
            }
        }
    }

    /**
     * Protected method to save context parameters
     */
    protected void saveContext() {
        // Called before a swipe refresh and after each handled response, so the snapshot always
        // reflects the last settled paging state.
        mIsFirstDataPagePreviousValue = mIsFirstDataPage;
        mIsLastDataPagePreviousValue = mIsLastDataPage;
        mNextUrlDataPreviousValue = mNextUrl;
    }

    /**
     * Method to restore context parameters
     */
    private void restoreContext() {
        mIsFirstDataPage = mIsFirstDataPagePreviousValue;
        mIsLastDataPage = mIsLastDataPagePreviousValue;
        mNextUrl = mNextUrlDataPreviousValue;
    }

    /**
     * Resets the list, the paging flags and the query together. mNextUrl becomes an empty string,
     * which updateHasMoreItems reads as having no more items.
     */
    protected void clearList() {
        // Empty data list, if required
        if (getDataList() != null) {
            getDataList().clear();
        }
        notifyAdapter();

        mIsFirstDataPage = true;
        mIsLastDataPage = false;
        mNextUrl = "";
        mQuery = null;
    }

    protected void decreaseNbTotalResponses() {
        // The count is decremented first and then floored, so 0 becomes -1 and then 0, and 3
        // becomes 2.
        mNbTotalResponses = Math.max(0, --mNbTotalResponses);
        showNbTotalResponses();
    }

    /**
     * Method to treat data
     */
    protected void treatResponse(DataList responseData) {
        // Without a Pagination the paging flags stay as they were; use the Pagination overloads to
        // update them.
        treatResponse(responseData, false);
    }

    private void treatResponse(DataList responseData, boolean isAddFirst) {
        treatResponse(responseData, isAddFirst, false);
    }

    /**
     * The total is taken only from a first page. treatResponseFinished runs before
     * mIsFirstLoadingTreated is set, so filter handling can still tell that this is the very first
     * response. Afterwards the page flag drops to false and the context is saved.
     */
    private void treatResponse(DataList responseData, boolean isAddFirst, boolean isScrollToRetainingPosition) {
        // Resume activity ?
        if (isAdded()) {
            stopSwipeAnimation();

            if (mIsFirstDataPage) {
                mNbTotalResponses = responseData != null ? responseData.total : 0;
                showNbTotalResponses();
            }

            treatResponseFinished(mIsFirstDataPage, responseData);

            // Set data list
            mIsFirstLoadingTreated = true;
            if (responseData != null && responseData.items != null && responseData.items.size() > 0) {
                // A first page replaces the list; scrolling is stopped first so the adapter is not
                // scrolled over items being removed.
                if (mIsFirstDataPage) {
                    // Delete old item list, if required
                    mListView.stopScroll();
                    if (getDataList() != null) {
                        getDataList().clear();
                    }
                }

                // Prepending inserts the items one by one at indexes 0 to n-1, keeping their
                // order. For example, [A, B] with new items [X, Y] becomes [X, Y, A, B].
                if (isAddFirst) {
                    if (getDataList() != null) {
                        int nbItems = responseData.items.size();
                        for (int i = 0; i < nbItems; i++) {
                            getDataList().add(i, responseData.items.get(i));
                        }
                    }
                    notifyAdapter();
                    if (isScrollToRetainingPosition) {
                        mListView.scrollToRetainingPosition(responseData.items.size(), true);
                    }
                } else {
                    if (getDataList() != null) {
                        getDataList().addAll(responseData.items);
                    }
                    notifyAdapter();
                }

                if (mIsFirstDataPage) {
                    moveToSpecificPosition();
                }

                mDefaultView.adviseDataTreatment(true);
                // The footer stays active only while the current page is not the last one.
                mListView.onFinishLoading(!mIsLastDataPage);
            } else {
                // An empty later page changes nothing in the list; an empty first page clears it
                // and shows the no-data state.
                if (mIsFirstDataPage) {
                    mListView.stopScroll();
                    if (clearWithDelay()) {
                        // The clear happens 250 ms later and is skipped if the fragment has been
                        // detached. The adapter is notified from inside this delayed block.
                        mDefaultView.postDelayed(() -> {
                            if (isAdded()) {
                                if (getDataList() != null) {
                                    getDataList().clear();
                                }
                                notifyAdapter();
                            }
                        }, 250);
                    } else {
                        if (getDataList() != null) {
                            getDataList().clear();
                        }
                    }

                    // With no header list, the no-data message fills the screen; otherwise the
                    // default view is told that data was handled, so the headers stay visible.
                    if (withNoHeaderList()) {
                        refreshIfNoDataAvailable(false);
                    } else {
                        mDefaultView.adviseDataTreatment(true);
                    }
                    dispatchNoDataAvailable();
                }
                // An empty page always ends paging in the list view, whatever mIsLastDataPage
                // says.
                mListView.onFinishLoading(false);
            }

            mIsFirstDataPage = false;
            saveContext();
        }
    }

    protected boolean clearDataBeforeRefresh() {
        return true;
    }

    protected boolean clearWithDelay() {
        return true;
    }

    protected void dispatchNoDataAvailable() {
    }

    /**
     * Called only after a first page with items; the default scrolls the list to its top, passing
     * false.
     */
    protected void moveToSpecificPosition() {
        mListView.scrollToTopPosition(false);
    }

    /**
     * Filter handling runs only for a non-null first page. Generic filters need tag filters to be
     * off and a filter id above -1. On the very first response the filters are snapshotted, and
     * any initial-URL parameter whose name matches a section id is stripped.
     */
    protected void treatResponseFinished(boolean isFirstDataPage, DataList responseData) {
        dispatchFiltersAvailability(isFirstDataPage, responseData);

        // Manage filter items
        if (isFirstDataPage && responseData != null) {
            if (responseData.filters != null && !isTagFilterSupported()) {
                if (getGenericFilterId() > -1) {
                    mFiltersList = responseData.filters;
                    if (!mIsFirstLoadingTreated) {
                        // Save filters to display initial filters values
                        mInitialFiltersList = new FiltersList(mFiltersList);

                        if (!TextUtils.isEmpty(getInitialUrl())) {
                            List<UrlParameter> parameters = NetworkUtils.getParametersFromUrl(getInitialUrl());
                            if (parameters != null) {
                                // Iterating backwards lets parameters be removed by index without
                                // skipping the next one.
                                for (int i = parameters.size() - 1; i >= 0; i--) {
                                    UrlParameter param = parameters.get(i);
                                    for (FilterSection section : mFiltersList) {
                                        if (StringUtils.equals(section.id, param.name)) {
                                            parameters.remove(i);
                                            break;
                                        }
                                    }
                                }
                            }

                            // The URL is rebuilt from its path plus the remaining parameters. If
                            // no parameters remain, it becomes null. If parsing throws, the error
                            // is logged and mInitialUrl keeps its previous value.
                            try {
                                mInitialUrl = parameters != null && parameters.size() > 0 ?
                                        NetworkUtils.formatUrlParameters(new URL(mInitialUrl).getPath(), parameters) :
                                        null;
                            } catch (Exception e) {
                                LogUtils.LOGE(TAG, "Impossible to treat URL " + mInitialUrl, e);
                            }
                        }
                    }

                    // Add header to manage filters
                    if (getStickyHeader(R.id.sticky_header_mentions) == null) {
                        HeaderListMentionsView headerListMentionsView = new HeaderListMentionsView(getContext());
                        headerListMentionsView.setDefaultTitle(getString(R.string.no_selected_filter));
                        headerListMentionsView.setOnMentionListener(new ItemStaticHeaderListMentionAdapter.ItemStaticHeaderListMentionListener() {
                            @Override
                            public void open(CustomMentionable mentionable) {

                            }

                            /**
                             * {@inheritDoc}
                             */
                            @Override
                            public void close(CustomMentionable mentionable) {
                                // Closing a mention unchecks it in the filter cache, strips the
                                // filter parameters from the initial URL and notifies the hook.
                                // Other instances are told with a non-reset event, then the list
                                // reloads without spinner or clearing, resetting pagination when
                                // an initial URL remains.
                                FilterItemsBuilder.checkItem(getGenericFilterId(), mentionable.getId(), false);
                                clearInitialUrl();
                                onFiltersChanged();

                                // Warn other fragments that filters have changed
                                EventBus.getDefault().post(new OnFilterItemsChangedEvent(mUniqueId, getGenericFilterId(), false));

                                loadDataList(getInitialUrl(), null, false, false, false, !TextUtils.isEmpty(getInitialUrl()));
                            }
                        });
                        headerListMentionsView.setButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openFiltersBottomSheetDialog();
                            }
                        });

                        // The mentions header must be added before buildInitialCacheAndMentions,
                        // which looks it up by id and casts it.
                        addStickyHeader(headerListMentionsView);
                        buildInitialCacheAndMentions();
                    }
                } else {
                    LogUtils.LOGE(TAG, "Impossible to get filter items ID (=-1)");
                }
            }

            // Add title views
            if (getStickyHeader(R.id.sticky_header_instagram_filters) == null && responseData.views != null && responseData.views.size() > 0) {
                HeaderListInstagramFilterView headerListinstagramFilter = new HeaderListInstagramFilterView(
                        getContext(),
                        new HeaderListInstagramFilterView.Listener() {
                            @Override
                            public void select(Filter filter) {
                                if (mMultiClicksFilter.isClickEnable()) {
                                    onSelectFilterView(filter);
                                }
                            }
                        });
                addStickyHeader(headerListinstagramFilter);
                headerListinstagramFilter.setFilters(responseData.views, true);
            } else if (getStickyHeader(R.id.sticky_header_instagram_filters) != null && responseData.views != null && responseData.views.size() > 0) {
                Filter selectedFilter = ((HeaderListInstagramFilterView) getStickyHeader(R.id.sticky_header_instagram_filters)).setFilters(responseData.views, false);
                onSelectFilterView(selectedFilter);
            } else if (getStickyHeader(R.id.sticky_header_instagram_filters) != null && (responseData.views == null || responseData.views.size() == 0)) {
                removeStickyHeader(R.id.sticky_header_instagram_filters);
                removeFiltersView();
            }

            // Manage tag filters
            if (isTagFilterSupported() && getStickyHeader(R.id.sticky_header_tags) == null && responseData.filters != null && responseData.filters.size() > 0) {
                // The tags header is created once. Closing a tag unselects it, strips its
                // parameter from the initial URL and reloads with the remaining filters as
                // parameters.
                HeaderListTagsView headerListTagsView = new HeaderListTagsView(getContext(), new HeaderListTagsView.Listener() {
                    @Override
                    public void close(Tag tag) {
                        mFiltersList.unselectFilter(tag);
                        clearInitialUrl(tag.param);
                        loadDataList(getInitialUrl(), mQuery, false, true, true, false, mFiltersList.toUrlParameters());
                    }

                    @Override
                    public void click(Tag tag) {
                        openFiltersView();
                    }

                    @Override
                    public void selected(Tag tag, boolean isSelected) {

                    }

                    @Override
                    public void removeView() {
                        // Hide component
                        removeStickyHeader(R.id.sticky_header_tags);
                    }
                });
                addStickyHeader(headerListTagsView);
                headerListTagsView.setTags(responseData.filters);
            } else {
                // When the header already exists, or tags are unsupported or empty,
                // refreshStickyHeaderTags updates or removes an existing tags header.
                refreshStickyHeaderTags(responseData.filters);
            }
        }
    }

    protected void refreshStickyHeaderTags(FiltersList filtersList) {
        // Tags are replaced when filters are present; the header is removed when the list is null
        // or empty; without a tags header nothing happens.
        if (getStickyHeader(R.id.sticky_header_tags) != null && filtersList != null && filtersList.size() > 0) {
            ((HeaderListTagsView) getStickyHeader(R.id.sticky_header_tags)).setTags(filtersList);
        } else if (getStickyHeader(R.id.sticky_header_tags) != null && (filtersList == null || filtersList.size() == 0)) {
            removeStickyHeader(R.id.sticky_header_tags);
        }
    }

    private void onSelectFilterView(Filter filter) {
        // Null and default filters are ignored. Otherwise the filter_id parameter is stripped from
        // the initial URL and a forced swipe reload runs, bypassing the swipe throttle.
        if (filter != null && !filter.isDefault) {
            selectFilterView(filter);
            ((HeaderListInstagramFilterView) getStickyHeader(R.id.sticky_header_instagram_filters)).setFilterId(filter.id);
            // Erase initial URL parameter content
            clearInitialUrl("filter_id");

            // Reload list
            loadDataBySwipe(true);
        }
    }

    protected void openFiltersView() {

    }

    protected void openFiltersBottomSheetDialog() {
        // Throttled by the tap filter. Changing items rebuilds the mentions, while reset restores
        // the initial filters. In both cases the filter parameters are stripped, other instances
        // are notified, and the list reloads without spinner or clearing.
        if (this.mMultiClicksFilter.isClickEnable()) {
            (new StdFiltersBottomSheetDialogFragment.Builder(getActivity()))
                    .setItems(mFiltersList, getGenericFilterId())
                    .setOnActionDialogSelectedListener(new StdFiltersBottomSheetDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onItemsChanged(ArrayList<Filter> items) {
                            ((HeaderListMentionsView) BaseListFragment.this.getStickyHeader(R.id.sticky_header_mentions)).setMentions(items);
                            clearInitialUrl();
                            onFiltersChanged();

                            // Warn other fragments that filters have changed
                            EventBus.getDefault().post(new OnFilterItemsChangedEvent(BaseListFragment.this.mUniqueId, getGenericFilterId(), false));

                            loadDataList(getInitialUrl(), null, false, false, false, !TextUtils.isEmpty(getInitialUrl()));
                        }

                        @Override
                        public void onReset() {
                            resetFilters();
                            clearInitialUrl();
                            onFiltersChanged();

                            // Warn other fragments that filters have changed
                            EventBus.getDefault().post(new OnFilterItemsChangedEvent(BaseListFragment.this.mUniqueId, getGenericFilterId(), true));

                            loadDataList(getInitialUrl(), null, false, false, false, !TextUtils.isEmpty(getInitialUrl()));
                        }
                    })
                    .create();
        }
    }

    /**
     * Clears the cache at the generic id, records the section count, and builds one cache entry
     * per section at the generic id plus its index. For example, id 100 with three sections fills
     * 100, 101 and 102. The mentions header must already exist.
     */
    private void buildInitialCacheAndMentions() {
        if (this.mFiltersList != null) {
            new GenericFilterItems(this.getGenericFilterId()).clear();
            int filterIdOffset = 0;
            GenericFilterItems.setChildsCountPerItem(this.getGenericFilterId(), this.mFiltersList.size());
            int mFiltersListSize = this.mFiltersList.size();

            for (filterIdOffset = 0; filterIdOffset < mFiltersListSize; ++filterIdOffset) {
                FilterSection filterSection = this.mFiltersList.get(filterIdOffset);
                int filterId = this.getGenericFilterId() + filterIdOffset;
                (new GenericFilterItems(filterId)).build(filterSection, null);
            }

            ((HeaderListMentionsView) this.getStickyHeader(R.id.sticky_header_mentions)).setMentions(this.mFiltersList.convertFilterCacheToFilterMention(this.getGenericFilterId()));
        }
    }

    /**
     * Requires both mInitialFiltersList and the mentions header to exist; it restores the
     * first-response filters and rebuilds the cache and mentions from them.
     */
    private void resetFilters() {
        // Delete old filters data

        (new GenericFilterItems(getGenericFilterId())).clear();
        ((HeaderListMentionsView) getStickyHeader(R.id.sticky_header_mentions)).clear();

        // Recopy initial filters to avoid references problems
        mFiltersList = new FiltersList(mInitialFiltersList);

        // Build new filters cache and rebuild mentions
        buildInitialCacheAndMentions();
    }

    /**
     * Id of the filter items of the list in the filters cache; -1 when the list has no filters.
     */
    protected int getGenericFilterId() {
        return -1;
    }

    protected void resetFiltersView() {
    }

    protected void onFiltersChanged() {

    }

    protected void selectFilterView(Filter filter) {
    }

    protected void removeFiltersView() {
    }

    @Subscribe
    public void onEvent(OnFilterItemsChangedEvent filterItemsChangedEvent) {
        LogUtils.LOGD(TAG, "OnFilterItemsChangedEvent received:");
        // Acts only on events from another instance with the same filter id, outside the three
        // exercise-profile filter types, and only once filters and the mentions header exist. It
        // then resets or rebuilds the mentions and reloads with pagination reset.
        if (filterItemsChangedEvent.mFilterType != ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_EQUIPMENTS
                && filterItemsChangedEvent.mFilterType != ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_PRIMARY_MUSCLES
                && filterItemsChangedEvent.mFilterType != ExtendFiltersBottomSheetDialogFragment.FilterType.EXERCISE_PROFILE_SECONDARY_MUSCLES
                && filterItemsChangedEvent.mUniqueId != mUniqueId
                && getGenericFilterId() > -1
                && filterItemsChangedEvent.mFilterId == getGenericFilterId()
                && mFiltersList != null
                && getStickyHeader(R.id.sticky_header_mentions) != null) {
            // Delete old filters data
            if (filterItemsChangedEvent.mIsReset) {
                resetFilters();
            } else {
                // Rebuild mentions with new filters selected
                ((HeaderListMentionsView) getStickyHeader(R.id.sticky_header_mentions)).setMentions(mFiltersList.convertFilterCacheToFilterMention(getGenericFilterId()));
            }

            clearInitialUrl();
            onFiltersChanged();
            loadDataList(getInitialUrl(), null, false, false, false, true);
        }
    }

    protected void clearInitialUrl() {
        // Strips one parameter per filter section from the initial URL; with no filters the URL is
        // left alone.
        if (mFiltersList != null && mFiltersList.size() > 0) {
            for (FilterSection filterSection : mFiltersList) {
                clearInitialUrl(filterSection.id);
            }
        }
    }

    protected void clearInitialUrl(String filterSectionId) {
        // With a section id, only that parameter is removed. With an empty id the URL is reduced
        // to Uri.getPath, dropping every parameter. A null or empty initial URL is left as is.
        if (!TextUtils.isEmpty(getInitialUrl())) {
            Uri uri = Uri.parse(getInitialUrl());
            mInitialUrl = !TextUtils.isEmpty(filterSectionId) ?
                    NetworkUtils.removeUriParameter(uri, filterSectionId).toString() :
                    uri.getPath();
        }
    }

    /**
     * Manage Init view
     */
    protected boolean isSetupInitView() {
        // By default the init view is used only in search mode.
        return mIsSearchMode;
    }

    protected String getDefaultTitle() {
        return "";
    }

    protected String getDefaultSubTitle() {
        return "";
    }

    protected String getNoResultTitle() {
        return "";
    }

    protected String getNoResultSubTitle() {
        return "";
    }

    protected String getNoDataAvailableActionTitle() {
        return "";
    }

    protected int getNoDataAvailableIconResId() {
        return -1;
    }

    protected View.OnClickListener getNoDataAvailableActionListener() {
        return null;
    }

    private void setupInitView() {
        // Setup init view
        if (isSetupInitView() && withNoHeaderList()) {
            mDefaultView.showInfosView(getDefaultTitle(), getDefaultSubTitle());
        }
        withNoHeaderList();
    }

    /**
     * Method to manage a return without data
     */
    protected void refreshIfNoDataAvailable() {
        refreshIfNoDataAvailable(true);
    }

    protected void refreshIfNoDataAvailable(boolean checkEmptyList) {
        // With checkEmptyList false the message is shown even if items exist. An empty no-result
        // title falls back to the no_available_data string.
        if (!checkEmptyList || (getDataList() != null && getDataList().size() == 0)) {
            String noResultTitle = getNoResultTitle();
            mDefaultView.adviseDataTreatment(false,
                    TextUtils.isEmpty(noResultTitle) ? getString(R.string.no_available_data) : noResultTitle,
                    getNoResultSubTitle(),
                    getNoDataAvailableActionTitle(),
                    getNoDataAvailableActionListener());
        }
    }

    public void showLoadingDataFailed(String subTitle) {
        showLoadingDataFailed(getInitialUrl(), subTitle);
    }

    /**
     * The retry button reloads the initial URL with pagination reset and clearing, but without a
     * spinner or extra parameters.
     */
    protected void showLoadingDataFailed(String title, String subTitle) {
        mDefaultView.adviseDataTreatment(false,
                title,
                subTitle,
                null,
                // Retry content loading
                view -> loadDataList(getInitialUrl(), mQuery, false, false, true, true));
    }

    protected void showLoadingDataFailed(GenericException e) {
        // A non-empty exception message replaces the default subtitle; the title is always the
        // generic failure title.
        String subTitle = getString(R.string.loading_data_failed_subtitle);
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            subTitle = e.getMessage();
        }

        showLoadingDataFailed(getString(R.string.loading_data_failed_title), subTitle);
    }

    public void showLoadingDataFailed() {
        showLoadingDataFailed(
                getString(R.string.loading_data_failed_title),
                getString(R.string.loading_data_failed_subtitle));
    }

    protected void showSpecificMessage(String title, String message) {
        showSpecificMessage(title, message, null, null);
    }

    /**
     * Shows a custom message in the default view; a null listener and button title give a message
     * without an action.
     */
    protected void showSpecificMessage(String title, String message, View.OnClickListener onClickListener, String buttonTitle) {
        mDefaultView.adviseDataTreatment(false,
                title,
                message,
                buttonTitle,
                onClickListener);
    }

    protected void showList() {

    }

    protected void showLoadingSpinner(String message) {
    }

    protected void showLoadingSpinner() {
    }

    protected void showNbTotalResponses() {

    }

    /**
     * Defaults to true. It affects the connectivity check, whether the init view is shown, and
     * whether an empty first page shows the full no-data message.
     */
    protected boolean withNoHeaderList() {
        return true;
    }

    protected void treatResponse(Pagination pagination, DataList responseData) {
        treatResponse(pagination, responseData, false, false);
    }

    protected void treatResponse(Pagination pagination, DataList responseData, boolean isAddFirst, boolean hasNextResults) {
        treatResponse(pagination, responseData, isAddFirst, false, hasNextResults);
    }

    protected void treatResponse(Pagination pagination,
                                 DataList responseData,
                                 boolean isAddFirst,
                                 boolean isScrollToRetainingPosition,
                                 boolean hasNextResults) {
        // The paging state must be updated before the data, because treatResponse reads
        // mIsFirstDataPage and mIsLastDataPage to decide between replacing and appending.
        treatPagination(pagination, isAddFirst, hasNextResults);
        treatResponse(responseData, isAddFirst, isScrollToRetainingPosition);
    }

    /**
     * Guarded so it can be called after detachment or when the layout has no swipe container.
     */
    protected void stopSwipeAnimation() {
        // Resume activity ?
        if (isAdded() && mSwipeContainer != null) {
            mSwipeContainer.setRefreshing(false);
        }
    }

    private void treatPagination(Pagination pagination, boolean isAddFirst, boolean hasNextResults) {
        // Treatment
        if (pagination != null) {
            // When prepending with no further results, only the last-page flag is set, so the
            // forward next URL and first-page flag are kept. A null Pagination marks a single page
            // that is both first and last.
            if (isAddFirst && !hasNextResults) {
                mIsLastDataPage = true;
            } else {
                mNextUrl = pagination.next;
                mIsLastDataPage = pagination.isLast;
                mIsFirstDataPage = pagination.isFirst;
            }
        } else {
            mIsLastDataPage = true;// no list
            mIsFirstDataPage = true;
        }

        LogUtils.LOGD(TAG, "Pagination treatment:");
        LogUtils.LOGD(TAG, "mNextUrl=" + mNextUrl);
        LogUtils.LOGD(TAG, "mIsLastDataPage=" + mIsLastDataPage);
        LogUtils.LOGD(TAG, "mIsFirstDataPage=" + mIsFirstDataPage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        // Registration here pairs with unregistering in onDetach, so the @Subscribe handlers run
        // only while the fragment is attached.
        super.onAttach(context);

        // Save activity reference
        if (context instanceof OnSaveSearchQueryListener) {
            mOnSaveSearchQueryListener = (OnSaveSearchQueryListener) context;
        }

        // Register to event bus
        EventBus.getDefault().register(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        // Unsubscribe to event bus
        EventBus.getDefault().unregister(this);

        super.onDetach();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();

        // Stops a running refresh spinner when the screen is left.
        stopSwipeAnimation();
    }

    /**
     * Implements default listener methods
     */
    @Override
    public void onStartSearchQuery(String query) {

    }

    @Override
    public void onClearList() {

    }

    @Override
    public void onClearSearchQuery() {

    }

    /**
     * Called after each change this class makes to mDataList; subclasses bind it to their adapter.
     */
    protected abstract void notifyAdapter();

    protected void notifyAdapter(int positionStart) {

    }

    /**
     * Call method to load data
     */
    protected abstract void sendRequest(String url, String searchQuery, List<UrlParameter> parameters);

    /**
     * Protected method for list view
     */
    protected void notifyItemRangeInserted(int positionStart, int itemCount) {

    }

    /**
     * Read once in onViewCreated and passed to setDropshadowVisibility.
     */
    protected boolean getDropshadowVisibility() {
        return true;
    }

    /**
     * When true, response filters feed the tags header instead of the mentions header.
     */
    protected boolean isTagFilterSupported() {
        return false;
    }
}
