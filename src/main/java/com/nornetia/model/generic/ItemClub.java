/*
 * Wraps a club with two actions for display. Gson reads it from JSON, and it is parcelled as club,
 * left action and right action, in that order.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Action;
import com.nornetia.model.club.Club;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemClub implements Parcelable, Serializable, GenericItem {

    public static final String TYPE = "club_info";

    /**
     * notificationsUrl is not parcelled, so a copy made through CREATOR has it null; with no
     * SerializedName, Gson maps it under its field name.
     */
    public String notificationsUrl;

    @SerializedName("club")
    public Club club;

    /**
     * action_1 and action_2 in the JSON become the left and right actions.
     */
    @SerializedName("action_1")
    public Action leftAction;

    @SerializedName("action_2")
    public Action rightAction;

    public ItemClub() {
    }

    public ItemClub(Parcel in) {
        this.club = in.readParcelable(Club.class.getClassLoader());
        this.leftAction = in.readParcelable(Action.class.getClassLoader());
        this.rightAction = in.readParcelable(Action.class.getClassLoader());
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.club, flags);
        dest.writeParcelable(this.leftAction, flags);
        dest.writeParcelable(this.rightAction, flags);
    }

    public static final Creator<ItemClub> CREATOR = new Creator<ItemClub>() {
        @Override
        public ItemClub createFromParcel(Parcel in) {
            return new ItemClub(in);
        }

        @Override
        public ItemClub[] newArray(int size) {
            return new ItemClub[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
