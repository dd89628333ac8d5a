/*
 * Represents a badge shown in the news feed. Gson fills its fields from JSON, and the entry can
 * produce a standalone Badge model for other code. Parcelling appends this class's fields after
 * the parent's data, in a fixed order that the Parcel constructor repeats.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Badge;
import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewsFeedContentBadge extends NewsFeedContent {

    /**
     * The id is private, so outside this class it is reached only through the Badge returned by
     * getBadge.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("content")
    public String content;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("images")
    public ArrayList<Image> images;

    @SerializedName("count")
    public int count;

    @SerializedName("date")
    public String date;

    public NewsFeedContentBadge() {
    }

    /**
     * Builds a new Badge by copying id, name, description, images, count and date. The content
     * field is not copied. The images reference is assigned directly, so the Badge and this entry
     * share one list object.
     */
    public Badge getBadge() {
        Badge badge = new Badge();

        badge.id = id;
        badge.name = name;
        badge.description = description;
        badge.images = images;
        badge.count = count;
        badge.date = date;

        return badge;
    }

    public NewsFeedContentBadge(Parcel in) {
        super(in);

        // The read order is id, content, name, description, date, count, images, which differs
        // from the declaration order but matches writeToParcel exactly. For example, swapping the
        // date and count reads would take the string length prefix as the count.
        id = in.readLong();
        content = in.readString();
        name = in.readString();
        description = in.readString();
        date = in.readString();
        count = in.readInt();
        // A fresh list is filled in place here, so images is non-null after unparcelling.
        images = new ArrayList<Image>();
        in.readList(images, Image.class.getClassLoader());
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeLong(id);
        dest.writeString(content);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(date);
        dest.writeInt(count);
        dest.writeList(images);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NewsFeedContentBadge> CREATOR = new Parcelable.Creator<NewsFeedContentBadge>() {
        @Override
        public NewsFeedContentBadge createFromParcel(Parcel source) {
            return new NewsFeedContentBadge(source);
        }

        @Override
        public NewsFeedContentBadge[] newArray(int size) {
            return new NewsFeedContentBadge[size];
        }
    };

    public final static String TYPE = "badge";
}
