package com.nornetia.model.booking;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A whole booking as the booking detail call sends it; it carries the fields of its preview.
 */
public class Booking extends BookingPreview {

    public Booking() {
    }

    /**
     * Takes the preview's fields through the BookingPreview copy constructor.
     */
    public Booking(BookingPreview source) {
        super(source);
    }

    public Booking(Parcel in) {
        super(in);
    }

    /**
     * Once bought, the purchase reads as done.
     */
    public void setPurchaseSuccessful() {
        // Without a purchase there is nothing to mark, and the call does nothing.
        if (purchase != null) {
            purchase.isPurchased = true;
        }
    }

    public static final Parcelable.Creator<Booking> CREATOR = new Parcelable.Creator<Booking>() {
        public Booking createFromParcel(Parcel in) {
            return new Booking(in);
        }

        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };
}
