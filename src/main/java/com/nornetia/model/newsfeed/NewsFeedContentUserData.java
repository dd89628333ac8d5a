package com.nornetia.model.newsfeed;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the feed contents telling what a user started (a program, a workout, a nutrition plan):
 * the text of the post. Subclasses write their fields after it.
 */
public abstract class NewsFeedContentUserData extends NewsFeedContent {

    /**
     * The JSON key "content" is read into message.
     */
    @SerializedName("content")
    public String message;

    public NewsFeedContentUserData() {
    }

    /**
     * The parent reads first. Subclasses read their fields after message, in the order they write
     * them.
     */
    public NewsFeedContentUserData(Parcel in) {
        super(in);
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // message must be written right after the parent's fields, where the constructor reads it.
        super.writeToParcel(dest, flags);
        dest.writeString(message);
    }
}
