/*
 * Carries the feed id, comment id and images for a news-feed notification, mapped by Gson from
 * "feed_id", "comment_id" and "images". Unlike the sibling data classes, it implements Parcelable
 * directly. Its Parcel layout therefore holds only these three values, in the order newsFeedId,
 * commentId, image.
 */
package com.nornetia.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotificationContentNewsFeedData implements Parcelable {

    @SerializedName("feed_id")
    public String newsFeedId;

    @SerializedName("comment_id")
    public String commentId;

    /**
     * The list found under the JSON "images" key.
     */
    @SerializedName("images")
    public ArrayList<Image> image;

    public NotificationContentNewsFeedData() {
    }

    public NotificationContentNewsFeedData(Parcel source) {
        newsFeedId = source.readString();
        commentId = source.readString();
        // Created empty first because readList adds into a supplied list rather than creating one.
        // After unparceling, image is therefore a list object whenever readList completes.
        image = new ArrayList<>();
        source.readList(image, Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newsFeedId);
        dest.writeString(commentId);
        dest.writeList(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<NotificationContentNewsFeedData> CREATOR = new Creator<NotificationContentNewsFeedData>() {
        @Override
        public NotificationContentNewsFeedData createFromParcel(Parcel source) {
            return new NotificationContentNewsFeedData(source);
        }

        @Override
        public NotificationContentNewsFeedData[] newArray(int size) {
            return new NotificationContentNewsFeedData[size];
        }
    };
}
