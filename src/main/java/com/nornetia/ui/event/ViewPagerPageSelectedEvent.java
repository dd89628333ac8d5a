package com.nornetia.ui.event;

/**
 * The page selection change with a view pager.
 */
public class ViewPagerPageSelectedEvent extends BaseEvent {

    // Page selected index
    public final int mPageIndex;

    /**
     * The index is stored as given, with no bounds check.
     */
    public ViewPagerPageSelectedEvent(int pageIndex) {
        mPageIndex = pageIndex;
    }
}
