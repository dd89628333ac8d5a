package com.nornetia.ui.event;

/**
 * A booking was updated or deleted on the server.
 */
public class RefreshBookingUpdatedEvent extends BaseEvent {

    public final String mBookingId;
    /**
     * true when the booking was deleted, false when it was updated.
     */
    public final boolean mIsDelete;


    public RefreshBookingUpdatedEvent(String bookingId, boolean isDelete) {
        mBookingId = bookingId;
        mIsDelete = isDelete;
    }
}
