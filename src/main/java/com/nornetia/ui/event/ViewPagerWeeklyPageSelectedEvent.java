/*
 * Reports a weekly pager page selection: the page index goes to the base event, and a date string
 * and an anticipated-page flag are added.
 */
package com.nornetia.ui.event;

public class ViewPagerWeeklyPageSelectedEvent extends ViewPagerPageSelectedEvent {

    public final String mDate;
    public final boolean mIsAnticipatedPage;

    public ViewPagerWeeklyPageSelectedEvent(int pageIndex, boolean isAnticipatedPage, String date) {
        super(pageIndex);
        mDate = date;
        mIsAnticipatedPage = isAnticipatedPage;
    }
}
