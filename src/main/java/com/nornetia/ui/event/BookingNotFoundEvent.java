package com.nornetia.ui.event;

/**
 * The booking was not found on domain service.
 */
public class BookingNotFoundEvent extends NotFoundEvent {

    // booking id
    public final String mId;


    public BookingNotFoundEvent(long uniqueId, long clubId, String bookingId) {
        // The club id is kept as the numeric id of the not found content.
        super(uniqueId, clubId);
        // This String mId hides the inherited long mId, which holds the club id.
        mId = bookingId;
    }
}
