/*
 * Adds a "gpw_id" string to the signup fields inherited from UserSignup, and serves as the params
 * of a decrypt result. Android rebuilds it from a Parcel through CREATOR and the Parcel
 * constructor.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.user.UserSignup;
import com.google.gson.annotations.SerializedName;

public class DecryptResultParam extends UserSignup {

    @SerializedName(value = "gpw_id") public String gpwId;

    public DecryptResultParam() {
    }

    public DecryptResultParam(Parcel in) {
        gpwId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // gpwId is written after all the fields the superclass writes.
        dest.writeString(gpwId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DecryptResultParam> CREATOR = new Parcelable.Creator<DecryptResultParam>() {
        @Override
        public DecryptResultParam createFromParcel(Parcel in) {
            return new DecryptResultParam(in);
        }

        @Override
        public DecryptResultParam[] newArray(int size) {
            return new DecryptResultParam[size];
        }
    };
}
