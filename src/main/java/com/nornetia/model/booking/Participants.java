/*
 * Attendee groups of a booking, holding the full attendee list and the followed subset, both
 * parcelled as lists of UserPreview.
 */
package com.nornetia.model.booking;

import android.os.Parcel;

import com.nornetia.model.BaseModel;
import com.nornetia.model.user.UserPreview;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Participants extends BaseModel {

    @SerializedName("all")
    public ArrayList<UserPreview> all;

    @SerializedName("following")
    public ArrayList<UserPreview> following;

    public Participants(Participants another) {
        // Only the base fields are copied; all and following stay null on the new object.
        super(another);
    }

    //******************************************************************************************
    // Parcelable
    //******************************************************************************************

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // all is written before following, and the Parcel constructor reads them in that same
        // order.
        dest.writeList(this.all);
        dest.writeList(this.following);
    }

    public Participants(Parcel in) {
        super(in);

        // Fresh lists are created before reading, so an unparcelled object always has non-null all
        // and following lists.
        all = new ArrayList<>();
        in.readList(all, UserPreview.class.getClassLoader());

        following = new ArrayList<>();
        in.readList(following, UserPreview.class.getClassLoader());
    }

    public static final Creator<Participants> CREATOR = new Creator<Participants>() {
        @Override
        public Participants createFromParcel(Parcel source) {
            return new Participants(source);
        }

        @Override
        public Participants[] newArray(int size) {
            return new Participants[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
