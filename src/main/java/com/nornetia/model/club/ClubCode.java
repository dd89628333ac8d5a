/*
 * A club code held as a single string, named code in JSON for Gson and written to a parcel as one
 * string.
 */
package com.nornetia.model.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Код клуба
 */
public class ClubCode implements Parcelable {

    @SerializedName("code")
    private String code;

    /**
     * Keeps the given string as is; a null is stored unchanged.
     */
    public ClubCode(final String code) {
        this.code = code;
    }

    public ClubCode() {
        super();
    }

    //------------------ Parcelable ---------------------------

    public static final Creator<ClubCode> CREATOR = new Creator<ClubCode>() {
        @Override
        public ClubCode createFromParcel(final Parcel source) {
            return new ClubCode(source);
        }

        @Override
        public ClubCode[] newArray(final int size) {
            return new ClubCode[size];
        }
    };

    public ClubCode(final Parcel source) {
        // Reads the one string writeToParcel wrote; a null that was written comes back as null.
        this.code = source.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.code);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
