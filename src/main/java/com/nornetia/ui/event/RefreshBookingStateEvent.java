/*
 * Carries a booking's new state and the sender's unique id. The booking is identified by its
 * numeric club id plus its string booking id.
 */
package com.nornetia.ui.event;

import com.nornetia.model.booking.BookingState;

/**
 * The state of a booking has changed.
 */
public class RefreshBookingStateEvent extends BaseEvent {

    public final long mUniqueId;
    public final long mClubId;
    public final String mBookingId;
    public final BookingState mState;


    public RefreshBookingStateEvent(long uniqueId, long clubId, String bookingId, BookingState state) {
        mUniqueId = uniqueId;
        mClubId = clubId;
        mBookingId = bookingId;
        mState = state;
    }
}
