/*
 * Contract shared by the grid, list and recycler paging views. The view calls
 * Paginable.onLoadMoreItems when scrolling nears the end, and the owner reports back through
 * onFinishLoading, which also says whether more pages exist.
 */
package com.nornetia.ui.widget.list;

import android.view.View;

public interface PagingList {

    /**
     * Divisor of the total item count that sets where loading is triggered; larger values trigger
     * earlier.
     */
    void setLoadingPrecision(float loadingPrecision);

    void setPaginableListener(Paginable paginableListener);

    void setHasMoreItems(boolean hasMoreItems, boolean animate);

    void onFinishLoading(boolean hasMoreItems);

    void scrollToTopPosition(boolean withScrollAnimation);

    void scrollToBottomPosition(boolean withScrollAnimation);

    void scrollToPositionWithOffset(int position, int offset);

    boolean hasHeaderView();

    void addHeaderView(int type, String message, View.OnClickListener onClickCloseListener, boolean withAnimation);

    void removeHeaderView(boolean animate);

    void setHideKeyboardDuringScrollEnabled(boolean hideKeyboardDuringScrollEnabled);

    void scrollToRetainingPosition(int offset, boolean hasHeaderView);

    void stopScroll();

    public interface Paginable {
        void onLoadMoreItems();
    }

    public interface OnItemListClickListener {
        void onItemClick(int position, boolean isLongClick);
    }

}
