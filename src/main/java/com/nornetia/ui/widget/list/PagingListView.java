/*
 * Adds endless-scroll paging, one removable message header and header-aware item clicks to a
 * ListView. A private scroll listener registered in init pauses Glide image requests during drag
 * or fling and resumes them when idle. It also calls the Paginable listener once the visible rows
 * pass a share of the total. mIsLoading blocks further requests until onFinishLoading clears it,
 * while setHasMoreItems adds or removes the loading footer. addHeaderView and removeHeaderView
 * keep mHeaderView in step with the list, and setOnItemClickListener uses it to shift the reported
 * positions.
 */
package com.nornetia.ui.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.GlideApp;

public class PagingListView extends ListView implements PagingList {
    private Paginable mPaginableListener;
    private OnScrollListener mOnScrollListener;
    private boolean mHasMoreItems = false;
    private boolean mIsLoading;
    /**
     * The header added through addHeaderView(int, ...), or null when none; click handling uses it
     * to skip row 0 and offset the rows after it.
     */
    private View mHeaderView;
    private LoadingView mLoadingView;
    /**
     * Tracks whether mLoadingView is in the footer list, so setHasMoreItems adds it at most once.
     */
    private boolean mLoadingFooterAdded = false;

    private float mLoadingPrecision = 1.5f;

    /**
     * boolean used to determine if the user is currently scrolling/touching
     * the screen or not.
     */
    private boolean mUserScrolled = false;

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mIsLoading = false;

        mLoadingView = new LoadingView(getContext());

        // Registered through super because the overridden setOnScrollListener below only stores
        // the outside listener, so this one stays attached.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Outside listeners receive only touch-scroll state changes from here; idle and
                // fling changes are not passed on.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    if (mOnScrollListener != null) {
                        mOnScrollListener.onScrollStateChanged(view, scrollState);
                    }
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

                if (mUserScrolled) {
                    // Example: 45 items with precision 1.5 gives 45 / 1.5 = 30.0, so once first
                    // visible plus visible count reaches 30, the next page is requested unless one
                    // is already loading.
                    if (!mIsLoading && mHasMoreItems && (firstVisibleItem + visibleItemCount) >= Math.round((totalItemCount / mLoadingPrecision))) {
                        if (mPaginableListener != null) {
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
    public void setPaginableListener(Paginable paginableListener) {
        this.mPaginableListener = paginableListener;
    }

    @Override
    public void setHasMoreItems(boolean hasMoreItems, boolean animate) {
        this.mHasMoreItems = hasMoreItems;
        if (!hasMoreItems) {
            removeFooterView(mLoadingView);
            mLoadingFooterAdded = false;
        } else {
            // Skips adding the footer when the loading footer is already present.
            if (!mLoadingFooterAdded) {
                addFooterView(mLoadingView);
                mLoadingFooterAdded = true;
                // The cast needs a HeaderViewListAdapter already set on the list; the inner
                // adapter is set again once the footer list holds the loading view.
                setAdapter(((HeaderViewListAdapter) getAdapter()).getWrappedAdapter());
            }
        }
    }

    public boolean hasMoreItems() {
        return this.mHasMoreItems;
    }

    @Override
    public void onFinishLoading(boolean hasMoreItems) {
        setHasMoreItems(hasMoreItems, true);
        this.mIsLoading = false;
    }

    @Override
    public void scrollToTopPosition(boolean withScrollAnimation) {

    }

    @Override
    public void scrollToBottomPosition(boolean withScrollAnimation) {

    }

    @Override
    public void scrollToPositionWithOffset(int position, int offset) {

    }

    public void setOnItemClickListener(final OnItemListClickListener onItemListClickListener) {
        // The ListView keeps a single item click listener, so this replaces any earlier one.
        setOnItemClickListener((parent, view, position, id) -> {
            // Clicks on the tracked header (row 0) and on the loading footer are ignored; headers
            // added by other means are not counted.
            if ((mHeaderView != null && position == 0) || view == mLoadingView) {
                return;
            }
            // Example: with a header, tapped row 3 is reported as item 2; without one it stays 3.
            int finalPosition = mHeaderView != null ? position - 1 : position;
            onItemListClickListener.onItemClick(finalPosition, false);
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        // Only stores the listener; the one registered in init forwards events to it.
        this.mOnScrollListener = onScrollListener;
    }

    @Override
    public boolean hasHeaderView() {
        return mHeaderView != null;
    }

    @Override
    public void addHeaderView(int type, String stringRes, OnClickListener onClickCloseListener, boolean withAnimation) {
        // type is a layout resource inflated without attaching it. The layout must contain views
        // with the ids title and close, or the lookups return null and the calls below throw. The
        // string is rendered as HTML.
        mHeaderView = LayoutInflater.from(getContext()).inflate(type, this, false);
        AppCompatTextView contentText = mHeaderView.findViewById(R.id.title);
        contentText.setText(CompatUtils.fromHtml(stringRes));
        View closeButton = mHeaderView.findViewById(R.id.close);
        closeButton.setOnClickListener(onClickCloseListener);
        // mHeaderView holds only the latest header, which is the one removeHeaderView(boolean)
        // takes out, so calls are expected to pair with that method.
        addHeaderView(mHeaderView);
    }

    @Override
    public void removeHeaderView(boolean animate) {
        // Does nothing when no header is tracked, so repeated calls have no effect.
        if (mHeaderView != null) {
            removeHeaderView(mHeaderView);
            mHeaderView = null;
        }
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
