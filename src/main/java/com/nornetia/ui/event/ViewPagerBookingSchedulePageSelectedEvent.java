/*
 * Adds booking context to the page-selected event: the page's date string, the club, the coach, an
 * anticipated-page flag and an init-done flag. The parent receives the page index first, and then
 * the constructor fills the fields of this class.
 */
package com.nornetia.ui.event;

import com.nornetia.model.booking.BookingCoach;
import com.nornetia.model.club.ClubPreview;

/**
 * The page selection change with the Booking schedule.
 */
public class ViewPagerBookingSchedulePageSelectedEvent extends ViewPagerPageSelectedEvent {
    public final String mDate;
    public final ClubPreview mClub;
    public final BookingCoach mCoach;

    private final boolean mIsAnticipatedPage;
    public final boolean mIsInitDone;

    /**
     * The parameter order is pageIndex, isAnticipatedPage, date, club, coach, isinitDone, which
     * differs from the field order, so check arguments by position.
     */
    public ViewPagerBookingSchedulePageSelectedEvent(int pageIndex, boolean isAnticipatedPage, String  date,
                                                     ClubPreview club, BookingCoach coach, boolean isinitDone) {
        super(pageIndex);
        mDate = date;
        mIsAnticipatedPage = isAnticipatedPage;
        mIsInitDone = isinitDone;
        mClub = club;
        mCoach = coach;
    }

}
