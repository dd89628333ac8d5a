/*
 * Holds a feed item of a type the app does not recognise, carrying only the fields that
 * NewsFeedContent reads and writes. It adds nothing to the parcel, so it inherits writeToParcel
 * unchanged, and its Parcel constructor just delegates to the parent.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Content of a type this version does not know; the feed does not show it.
 */
public class NewsFeedContentUnknown extends NewsFeedContent {

    public NewsFeedContentUnknown() {
    }

    public NewsFeedContentUnknown(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NewsFeedContentUnknown> CREATOR = new Parcelable.Creator<NewsFeedContentUnknown>() {
        public NewsFeedContentUnknown createFromParcel(Parcel source) {
            return new NewsFeedContentUnknown(source);
        }

        public NewsFeedContentUnknown[] newArray(int size) {
            return new NewsFeedContentUnknown[size];
        }
    };
}
