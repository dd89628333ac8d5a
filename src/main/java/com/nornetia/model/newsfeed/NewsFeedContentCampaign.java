/*
 * Models a feed campaign post that Gson fills from JSON and that is passed between components as a
 * Parcel. The Parcel constructor first lets NewsFeedContent read the shared fields. It then reads
 * title, message, the picture list, the link label and the link, in the order writeToParcel writes
 * them after the parent's fields. A new field has to be added at the same position on both sides.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A campaign posted by a club or a brand: title, text, pictures and a link with its label. It is
 * not a blog, so its author can delete it.
 */
public class NewsFeedContentCampaign extends NewsFeedContent {

    public static final String TYPE = "campaign";

    @SerializedName("title")
    public String title;

    /**
     * Uses the same "content" JSON key that the other feed contents use for their message field.
     */
    @SerializedName("content")
    public String message;

    @SerializedName("images")
    public ArrayList<Image> picture;

    @SerializedName("url_title")
    public String urlTitle;

    @SerializedName("url")
    public String url;

    public NewsFeedContentCampaign() {
    }

    public NewsFeedContentCampaign(Parcel in) {
        super(in);
        title = in.readString();
        message = in.readString();
        // The picture list is created before reading, so it is non-null after unparcelling.
        picture = new ArrayList<>();
        in.readList(picture, Image.class.getClassLoader());
        urlTitle = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeList(picture);
        dest.writeString(urlTitle);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NewsFeedContentCampaign> CREATOR = new Parcelable.Creator<NewsFeedContentCampaign>() {
        public NewsFeedContentCampaign createFromParcel(Parcel source) {
            return new NewsFeedContentCampaign(source);
        }

        public NewsFeedContentCampaign[] newArray(int size) {
            return new NewsFeedContentCampaign[size];
        }
    };
}
