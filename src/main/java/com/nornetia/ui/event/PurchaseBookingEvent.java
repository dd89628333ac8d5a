package com.nornetia.ui.event;

/**
 * The user asked to purchase a booking.
 */
public class PurchaseBookingEvent extends BaseEvent {

    public final long mUniqueId;
    /**
     * Bookings are named by a string id, unlike the long ids of other purchases.
     */
    public final String mBookingId;


    public PurchaseBookingEvent(long uniqueId, String bookingId) {
        mUniqueId = uniqueId;
        mBookingId = bookingId;
    }
}
