/*
 * Extends RecyclerView with endless-scroll paging, plus header, footer and click handling that
 * rely on HFRecyclerViewAdapter. A scroll listener added in init tracks whether the user is
 * dragging or settling and hides the soft keyboard when a drag starts. It also asks a weakly held
 * Paginable for the next page once the first visible position plus the attached child count passes
 * a share of the total. mIsLoading blocks more requests until onFinishLoading clears it and
 * updates the loading footer. Header and footer calls act only when the adapter is an
 * HFRecyclerViewAdapter, and the scroll helpers act only with a LinearLayoutManager.
 */
package com.nornetia.ui.widget.list;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.nornetia.R;
import com.nornetia.ui.adapter.HFRecyclerViewAdapter;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.widget.RecyclerItemClickListener;

import java.lang.ref.WeakReference;

/**
 * IMPORTANT NOTE:
 * This RecyclerView is designed to work with HFRecyclerViewAdapter adapter
 * Header view and footer view can be set internally without manual manipulation.
 */

public class PagingRecyclerView extends RecyclerView implements PagingList {
    /**
     * A weak reference, so the view does not keep the listener alive; once the listener is
     * collected, loads are skipped until a new one is set.
     */
    private WeakReference<Paginable> mPaginableListener;
    private OnScrollListener mOnScrollListener;
    private boolean mHasMoreItems = false;
    private boolean mIsLoading;
    /**
     * Top padding saved by addHeaderView and put back by removeHeaderView; it is 0 until a header
     * has been added.
     */
    private int mInitialPaddingTop;
    private float mLoadingPrecision = 1.5f;

    /**
     * boolean used to determine if the user is currently scrolling/touching
     * the screen or not.
     */
    private boolean mUserScrolled = false;

    /**
     * On by default; when true, the start of a drag hides the soft keyboard.
     */
    private boolean mHideKeyboardDuringScrollEnabled = true;

    public PagingRecyclerView(Context context) {
        super(context);
        init();
    }

    public PagingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void setLoadingPrecision(float precision) {
        mLoadingPrecision = precision;
    }

    @Override
    public void setPaginableListener(Paginable paginableListener) {
        this.mPaginableListener = new WeakReference<>(paginableListener);
    }

    public void setOnItemClickListener(final OnItemListClickListener onItemListClickListener) {
        setOnItemClickListener(onItemListClickListener, false);
    }

    public void setOnItemClickListener(final OnItemListClickListener onItemListClickListener,
                                       boolean withLongClick) {
        // Each call adds another touch listener, so calling this twice delivers every click twice.
        addOnItemTouchListener(new RecyclerItemClickListener(getContext(), this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter must be an HFRecyclerViewAdapter when the click happens. The header
                // row is ignored and later rows shift down by one, so for example position 4 is
                // reported as 3.
                boolean hasHeader = ((HFRecyclerViewAdapter) getAdapter()).hasHeaderView();
                if (hasHeader && position == 0) {
                    return;
                }
                int finalPosition = hasHeader ? position - 1 : position;
                onItemListClickListener.onItemClick(finalPosition, false);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Long clicks are dropped unless enabled; when enabled they are reported with
                // isLongClick set to true.
                if (withLongClick) {
                    boolean hasHeader = ((HFRecyclerViewAdapter) getAdapter()).hasHeaderView();
                    if (hasHeader && position == 0) {
                        return;
                    }
                    int finalPosition = hasHeader ? position - 1 : position;
                    onItemListClickListener.onItemClick(finalPosition, true);
                }
            }
        }));
    }

    @Override
    public void setHideKeyboardDuringScrollEnabled(boolean hideKeyboardDuringScrollEnabled) {
        mHideKeyboardDuringScrollEnabled = hideKeyboardDuringScrollEnabled;
    }

    @Override
    public void setHasMoreItems(boolean hasMoreItems, boolean animate) {
        this.mHasMoreItems = hasMoreItems;
        if (!hasMoreItems) {
            removeFooterView(animate);
        } else {
            // The footer is found by searching the attached child views for the loading_view id,
            // so only a footer that is currently laid out counts as present.
            if (findViewById(R.id.loading_view) == null) {
                addFooterView(animate);
            }
        }
    }

    @Override
    public boolean hasHeaderView() {
        return getAdapter() instanceof HFRecyclerViewAdapter
                && ((HFRecyclerViewAdapter) getAdapter()).hasHeaderView();
    }

    @Override
    public void addHeaderView(int type, String stringRes, OnClickListener onClickCloseListener, boolean animate) {
        if (getAdapter() instanceof HFRecyclerViewAdapter) {
            ((HFRecyclerViewAdapter) getAdapter()).setHeaderView(type, stringRes, onClickCloseListener, animate);
            // Saves the current top padding and then zeroes it while the header shows. Calls are
            // expected to alternate with removeHeaderView, because each call overwrites the saved
            // value.
            mInitialPaddingTop = getPaddingTop();
            setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    public void removeHeaderView(boolean animate) {
        if (getAdapter() instanceof HFRecyclerViewAdapter) {
            // Restores the padding saved by addHeaderView before the header row is removed.
            setPadding(getPaddingLeft(), mInitialPaddingTop, getPaddingRight(), getPaddingBottom());
            ((HFRecyclerViewAdapter) getAdapter()).removeHeader(animate);
            // Scroll back to the top shortly after the header is removed
            postDelayed(() -> smoothScrollToPosition(0), 150L);
        }
    }

    private void addFooterView(boolean withSpecialAnimation) {
        if (getAdapter() instanceof HFRecyclerViewAdapter) {
            ((HFRecyclerViewAdapter) getAdapter()).setFooterView(R.layout.footer_list_loading_view, withSpecialAnimation);
        }
    }

    private void removeFooterView(boolean animate) {
        if (getAdapter() instanceof HFRecyclerViewAdapter) {
            ((HFRecyclerViewAdapter) getAdapter()).removeFooter(animate);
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

    private Activity getActivity() {
        Context context = getContext();
        // Unwraps nested ContextWrappers until it reaches an Activity, and returns null if the
        // chain ends first, as with an application context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void scrollToRetainingPosition(int offset, boolean hasFooterView) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        int position = -1;
        int moveToY = -1;
        // position is the first visible item plus offset, plus one when a header is shown.
        // Example: first visible 4, offset 10 and a header present give 15.
        if (layoutManager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            position += offset;
            position += hasHeaderView() ? 1 : 0;
            // The pixel offset comes from the view at adapter position 0, 1 or 2, depending on the
            // header and hasFooterView, measured below the top padding. It is 0 when that view is
            // not laid out. Example: a top of 120 with padding 20 gives 100.
            View firstVisibleItemView = layoutManager.findViewByPosition((hasHeaderView() ? 1 : 0) + (hasFooterView ? 1 : 0));
            moveToY = firstVisibleItemView == null ? 0 : (firstVisibleItemView.getTop() - getPaddingTop());
        }
        if (position != -1 && moveToY != -1) {
            // Restore the previous scroll position
            if (getAdapter().getItemCount() > 0) {
                setItemAnimator(null);
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, moveToY);
            }
        }
    }

    @Override
    public void scrollToTopPosition(boolean withScrollAnimation) {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            // Without animation, the item animator is removed and stays removed, as in
            // scrollToRetainingPosition.
            if (!withScrollAnimation) {
                setItemAnimator(null);
            }
            scrollToPosition(0);
        }
    }

    @Override
    public void scrollToBottomPosition(boolean withScrollAnimation) {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            if (!withScrollAnimation) {
                setItemAnimator(null);
            }
            // The target counts every adapter row, including header and footer.
            scrollToPosition(getAdapter().getItemCount() - 1);
        }
    }

    @Override
    public void scrollToPositionWithOffset(int position, int offset) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
        }
    }

    private void init() {
        mIsLoading = false;

        // Turning off change animations makes notifyItemChanged rebind rows in place instead of
        // cross-fading them.
        RecyclerView.ItemAnimator itemAnimator = getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // Added through super because the addOnScrollListener override below only stores a
        // delegate.
        super.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(recyclerView, scrollState);
                }

                boolean isScrolling = false;
                if (getActivity() != null) {
                    isScrolling = getActivity() instanceof BaseActivity;
                }
                switch (scrollState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        mUserScrolled = false;
                        break;
                    // Only a drag hides the keyboard; settling after a fling just keeps the
                    // user-scroll flag set.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        mUserScrolled = true;
                        hideKeyboard();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        mUserScrolled = true;
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrolled(recyclerView, dx, dy);
                }

                if (mUserScrolled) {
                    // Child count is the number of attached views, which can include partly
                    // visible, header and footer rows; item count is the adapter total.
                    int visibleItemCount = getLayoutManager().getChildCount();
                    int totalItemCount = getLayoutManager().getItemCount();
                    int firstVisibleItemPosition;
                    if (getLayoutManager() instanceof LinearLayoutManager) {
                        firstVisibleItemPosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                    } else {
                        // Layout managers other than linear and staggered grid use 0 as the first
                        // position.
                        firstVisibleItemPosition = 0;
                        if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                            // Takes the smallest first position across spans and skips spans with
                            // NO_POSITION, so spans 7, -1 and 5 give 5. If every span is empty it
                            // falls back to 0.
                            int[] firstPositions = ((StaggeredGridLayoutManager) getLayoutManager()).findFirstVisibleItemPositions(null);
                            int minPosition = Integer.MAX_VALUE;
                            for (int spanPosition : firstPositions) {
                                if (spanPosition != RecyclerView.NO_POSITION) {
                                    minPosition = Math.min(minPosition, spanPosition);
                                }
                            }
                            firstVisibleItemPosition = minPosition == Integer.MAX_VALUE ? 0 : minPosition;
                        }
                    }
                    // Example: 20 items with precision 1.5 gives 20 / 1.5 = 13.33, rounded to 13,
                    // so a load starts when first visible plus child count reaches 13.
                    if (!mIsLoading && mHasMoreItems && (firstVisibleItemPosition + visibleItemCount) >= Math.round((totalItemCount / mLoadingPrecision))) {
                        // Skipped when the listener is unset or collected; mIsLoading then stays
                        // false, so a later scroll can try again.
                        if (mPaginableListener != null && mPaginableListener.get() != null) {
                            mIsLoading = true;
                            mPaginableListener.get().onLoadMoreItems();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void addOnScrollListener(OnScrollListener onScrollListener) {
        // Replaces rather than adds: only the latest outside listener is kept, and it is called
        // from the one registered in init.
        this.mOnScrollListener = onScrollListener;
    }

    @Override
    public void stopScroll() {
        // Delegates to RecyclerView to satisfy PagingList.
        super.stopScroll();
    }

    private void hideKeyboard() {
        // Does nothing when hiding is disabled or when no Activity is found in the context chain.
        if (mHideKeyboardDuringScrollEnabled && getActivity() != null) {
            InputMethodManager imm2 = (InputMethodManager) getActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm2 != null) {
                imm2.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }
}
