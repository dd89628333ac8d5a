/*
 * Tag subtype with no fields of its own; copying, parcel reading and parcel writing all defer to
 * Tag.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BasicType extends Tag {

    public BasicType() {
        super();
    }

    public BasicType(final BasicType source) {
        super(source);
    }

    public BasicType(final Parcel source) {
        super(source);
    }

    /**
     * Writes only what Tag writes, so the Parcel constructor needs nothing extra.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Its own CREATOR makes unparcelling yield a BasicType rather than a Tag.
     */
    public static final Parcelable.Creator<BasicType> CREATOR = new Parcelable.Creator<BasicType>() {
        @Override
        public BasicType createFromParcel(final Parcel source) {
            return new BasicType(source);
        }

        @Override
        public BasicType[] newArray(final int size) {
            return new BasicType[size];
        }
    };
}
