/*
 * Holds the title and the list of advice strings for the getting-started card. It writes both to a
 * parcel and reads them back in the same order, title first.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The advices shown under the getting-started card of the feed: a title and the advices.
 */
public class StartOnAdvices implements Parcelable {

    @SerializedName("title")
    public String title;

    @SerializedName("items")
    public ArrayList<String> items;

    public StartOnAdvices() {
    }

    public StartOnAdvices(Parcel in) {
        title = in.readString();
        // createStringArrayList gives null when writeStringList was given null, so a missing list
        // stays null after the round trip.
        items = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: title, then items.
        dest.writeString(title);
        dest.writeStringList(items);
    }

    public static final Parcelable.Creator<StartOnAdvices> CREATOR = new Parcelable.Creator<StartOnAdvices>() {
        public StartOnAdvices createFromParcel(Parcel in) {
            return new StartOnAdvices(in);
        }

        public StartOnAdvices[] newArray(int size) {
            return new StartOnAdvices[size];
        }
    };
}
