package com.nornetia.model.newsfeed;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the advertising contents of the feed: the text shown above the advert. Subclasses write
 * their fields after it.
 */
public abstract class NewsFeedContentAds extends NewsFeedContent {

    /**
     * The JSON key is "content", although the field is named message.
     */
    @SerializedName("content")
    public String message;

    public NewsFeedContentAds() {
    }

    public NewsFeedContentAds(Parcel in) {
        // The parent reads first. Subclasses read their own fields after this, in the order their
        // writeToParcel writes them.
        super(in);
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(message);
    }
}
