/*
 * A user preview that serves as a booking coach and adds no fields of its own, so copying and
 * parcelling all defer to UserPreview.
 */
package com.nornetia.model.booking;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.user.UserPreview;

public class BookingCoach extends UserPreview {

    public BookingCoach() {

    }

    public BookingCoach(BookingCoach bookingCoach) {
        super(bookingCoach);
    }

    /**
     * Rebuilds a coach from a parcel by handing it to the UserPreview parcel constructor.
     */
    public BookingCoach(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<BookingCoach> CREATOR = new Parcelable.Creator<BookingCoach>() {
        @Override
        public BookingCoach createFromParcel(Parcel in) {
            return new BookingCoach(in);
        }

        @Override
        public BookingCoach[] newArray(int size) {
            return new BookingCoach[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only what UserPreview writes, which matches what the Parcel constructor reads
        // back.
        super.writeToParcel(dest, flags);
    }
}
