package com.nornetia.ui.event;

/**
 * The page selection change with the State week pager.
 */
public class ViewPagerMonthlyPageSelectedEvent extends ViewPagerPageSelectedEvent {
    public final String mDate;

    public final boolean mIsAnticipatedPage;

    /**
     * The date is a string, stored without parsing.
     */
    public ViewPagerMonthlyPageSelectedEvent(int pageIndex, boolean isAnticipatedPage, String date) {
        super(pageIndex);
        mDate = date;
        mIsAnticipatedPage = isAnticipatedPage;
    }
}
