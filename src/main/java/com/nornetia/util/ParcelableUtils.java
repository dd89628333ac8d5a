package com.nornetia.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns a Parcelable into bytes and back, to keep it in a Bundle as a byte array.
 */
public class ParcelableUtils {

    private ParcelableUtils() {
    }

    public static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            // The bytes follow the running platform's parcel format, so they suit a Bundle but not
            // lasting storage.
            return parcel.marshall();
        } finally {
            // The parcel goes back to its pool even when writing throws.
            parcel.recycle();
        }
    }

    /**
     * Null bytes give null.
     */
    public static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end, and the creator must read from the start.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
