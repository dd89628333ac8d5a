/*
 * Extends DecryptResult with three Gson-mapped strings and makes them Parcelable. The parent state
 * is written and read first, then actions, message and url in that order.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LinkResult extends DecryptResult {

    @SerializedName("deep_link")
    public String    actions;

    @SerializedName("message")
    public String   message;

    @SerializedName("url")
    public String   url;

    public static final Parcelable.Creator<LinkResult> CREATOR = new Parcelable.Creator<LinkResult>() {
        @Override
        public LinkResult createFromParcel(Parcel in) {
            return new LinkResult(in);
        }

        @Override
        public LinkResult[] newArray(int size) {
            return new LinkResult[size];
        }
    };

    /**
     * Must call super first and then read the three strings in the exact order writeToParcel
     * writes them; changing either order would put values into the wrong fields.
     */
    public LinkResult(Parcel source) {
        super(source);

        actions    = source.readString();
        message    = source.readString();
        url        = source.readString();
    }

    public LinkResult() {

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeString(actions);
        out.writeString(message);
        out.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
