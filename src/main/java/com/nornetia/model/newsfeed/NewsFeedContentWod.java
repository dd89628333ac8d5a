/*
 * Adds a title to a workout news-feed item, on top of everything NewsFeedContentUserWorkout holds.
 * In the Parcel the title comes last, after the workout state. The constructor reads it only after
 * super(in) has consumed that state.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NewsFeedContentWod
        extends NewsFeedContentUserWorkout {

    /**
     * Hides the parent's TYPE constant; which value an access gets depends on the type named at
     * that access.
     */
    public static final String TYPE = "wod";


    @SerializedName ("title")
    public String title;


    public NewsFeedContentWod () {

        super ();
    }

    public NewsFeedContentWod (Parcel in) {

        super (in);
        this.title = in.readString ();
    }

    @Override
    public int describeContents () {

        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {

        super.writeToParcel (dest, flags);
        dest.writeString (this.title);
    }

    public static final Parcelable.Creator<NewsFeedContentWod> CREATOR = new Parcelable.Creator<NewsFeedContentWod> () {

        @Override
        public NewsFeedContentWod createFromParcel (Parcel source) {

            return new NewsFeedContentWod (source);
        }

        @Override
        public NewsFeedContentWod[] newArray (int size) {

            return new NewsFeedContentWod[size];
        }
    };
}
