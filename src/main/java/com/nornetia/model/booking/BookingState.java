/*
 * Booking status values that Gson reads and writes as lowercase snake-case strings, plus an
 * ordinal-based lookup for integer codes.
 */
package com.nornetia.model.booking;

import com.google.gson.annotations.SerializedName;

public enum BookingState {

    @SerializedName("waiting")
    WAITING,

    @SerializedName("attending")
    ATTENDING,

    @SerializedName("can_waiting")
    CAN_WAITING,

    @SerializedName("can_attending")
    CAN_ATTENDING,

    @SerializedName("finished")
    FINISHED,

    @SerializedName("full")
    FULL,

    @SerializedName("open")
    OPEN;

    /**
     * Matches by declaration position, so 0 gives WAITING and 6 gives OPEN. Reordering the
     * constants changes this mapping, and any value outside 0 to 6 returns null.
     */
    public static BookingState fromInteger(int value) {
        for (BookingState bookingState : values()) {
            if (bookingState.ordinal() == value) {
                return bookingState;
            }
        }

        return null;
    }
}
