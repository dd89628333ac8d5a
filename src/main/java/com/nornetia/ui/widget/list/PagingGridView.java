/*
 * Wraps a header-and-footer grid with endless-scroll paging. A private scroll listener installed
 * in init stays registered for the life of the view. It pauses Glide requests while the user drags
 * or flings and resumes them when idle. It also asks the Paginable listener for the next page once
 * the visible rows pass a share of the total. mIsLoading blocks further requests until
 * onFinishLoading clears it, and setHasMoreItems adds or removes the loading footer row. Outside
 * scroll listeners are only stored and are called from the private one.
 */
package com.nornetia.ui.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;

import com.nornetia.R;
import com.nornetia.util.GlideApp;

public class PagingGridView extends HFGridView implements PagingList {

    private Paginable mPaginableListener;
    private OnScrollListener mOnScrollListener;
    private LoadingView mLoadingView;
    /**
     * Set only through setHasMoreItems; while false, no page is requested and the loading footer
     * is absent.
     */
    private boolean mHasMoreItems;
    /**
     * Guards against duplicate requests: it is set just before onLoadMoreItems and cleared only by
     * onFinishLoading, so a listener that never calls that gets no further pages.
     */
    private boolean mIsLoading;
    private boolean mLoadingFooterAdded;

    /**
     * Divisor applied to the total item count to get the trigger point; 1.5 fires at about two
     * thirds of the list, 1 only at the end.
     */
    private float mLoadingPrecision = 1.5f;

    /**
     * boolean used to determine if the user is currently scrolling/touching
     * the screen or not.
     */
    private boolean mUserScrolled = false;

    public PagingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagingGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mIsLoading = false;
        mLoadingView = new LoadingView(getContext());

        // Registered through super because this class's own setOnScrollListener only stores the
        // outside listener, which keeps the paging listener attached whatever callers set.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }

                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // Resume pictures loading
                        GlideApp.with(getContext()).onStart();
                        mUserScrolled = false;
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // Pause pictures loading
                        GlideApp.with(getContext()).onStop();
                        mUserScrolled = true;
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        // Pause pictures loading
                        GlideApp.with(getContext()).onStop();
                        mUserScrolled = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
                }

                // Only user-driven scrolling triggers a load, so onScroll calls caused by layout
                // or data changes while idle never do.
                if (mUserScrolled) {
                    // Example: 30 items with precision 1.5 gives 30 / 1.5 = 20.0, rounded to 20,
                    // so a load starts once first visible plus visible count reaches 20.
                    if (!mIsLoading && mHasMoreItems && (firstVisibleItem + visibleItemCount) >= Math.round((totalItemCount / mLoadingPrecision))) {
                        if (mPaginableListener != null) {
                            // Set before the call so onScroll events that arrive while the page is
                            // loading cannot start a second request.
                            mIsLoading = true;
                            mPaginableListener.onLoadMoreItems();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setLoadingPrecision(float precision) {
        mLoadingPrecision = precision;
    }

    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    @Override
    public void setPaginableListener(Paginable paginableListener) {
        this.mPaginableListener = paginableListener;
    }

    @Override
    public void setHasMoreItems(boolean hasMoreItems, boolean animate) {
        this.mHasMoreItems = hasMoreItems;
        if (!hasMoreItems) {
            // Removal is attempted even if the footer was never added, and the flag is reset so a
            // later true adds it again.
            removeFooterView(mLoadingView);
            mLoadingFooterAdded = false;
        } else {
            // Adds the footer once: the flag skips it when it is already in the footer list,
            // even while its row is scrolled off screen.
            if (!mLoadingFooterAdded) {
                mLoadingFooterAdded = true;
                addFooterView(mLoadingView);
                // The cast requires the current adapter to be a HeaderViewListAdapter, so an
                // adapter must be set first; its inner adapter is then set again now that the
                // footer list contains the loading view.
                setAdapter(((HeaderViewListAdapter) getAdapter()).getWrappedAdapter());
            }
        }
    }

    public boolean hasMoreItems() {
        return this.mHasMoreItems;
    }

    @Override
    public void onFinishLoading(boolean hasMoreItems) {
        // Clearing mIsLoading after the footer update re-arms paging, so the next user scroll past
        // the threshold requests another page if more items remain.
        setHasMoreItems(hasMoreItems, true);
        this.mIsLoading = false;
    }

    @Override
    public void scrollToTopPosition(boolean animate) {

    }

    @Override
    public void scrollToBottomPosition(boolean animate) {

    }

    @Override
    public void scrollToPositionWithOffset(int position, int offset) {

    }

    @Override
    public boolean hasHeaderView() {
        return false;
    }

    @Override
    public void addHeaderView(int type, String message, View.OnClickListener onClickCloseListener, boolean animate) {

    }

    @Override
    public void removeHeaderView(boolean animate) {

    }

    @Override
    public void setHideKeyboardDuringScrollEnabled(boolean hideKeyboardDuringScrollEnabled) {

    }

    @Override
    public void scrollToRetainingPosition(int offset, boolean hasHeaderView) {

    }

    @Override
    public void stopScroll() {

    }
}
