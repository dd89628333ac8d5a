/*
 * Diary day entry for a blog item with a title, caption, url and image list, filled by Gson from
 * JSON and carried between components as a Parcelable.
 */
package com.nornetia.model.diary;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DiaryTrainingContentBlog implements DiaryDayContent {

    /**
     * Shadows DiaryDayContent.TYPE; code holding only the interface type sees "object", not this
     * value.
     */
    public static final String TYPE = "blog";

    @SerializedName("title")
    public String title;

    @SerializedName("caption")
    public String caption;

    @SerializedName("url")
    public String url;

    @SerializedName("images")
    public ArrayList<Image> image;

    @Override
    public String getTitle() {
        return title;
    }

    public DiaryTrainingContentBlog() {

    }

    public DiaryTrainingContentBlog(Parcel in) {
        title = in.readString();
        caption = in.readString();
        url = in.readString();
        // A fresh list is made before reading, so the field is never null after unparceling; a
        // null list that was written comes back empty.
        image = new ArrayList<Image>();
        in.readList(image, Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of title, caption, url and images must stay identical to the
        // constructor's read order.
        dest.writeString(title);
        dest.writeString(caption);
        dest.writeString(url);
        dest.writeList(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DiaryTrainingContentBlog> CREATOR = new Parcelable.Creator<DiaryTrainingContentBlog>() {
        public DiaryTrainingContentBlog createFromParcel(Parcel in) {
            return new DiaryTrainingContentBlog(in);
        }

        public DiaryTrainingContentBlog[] newArray(int size) {
            return new DiaryTrainingContentBlog[size];
        }
    };
}
