/*
 * Diary day entry for measurements with a title, caption and image list, filled by Gson from JSON
 * and parceled as two strings followed by a list.
 */
package com.nornetia.model.diary;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DiaryTrainingContentMeasurements implements DiaryDayContent {

    public static final String TYPE = "measurements";

    @SerializedName("title")
    public String title;

    @SerializedName("caption")
    public String caption;

    /**
     * Named image but bound to the JSON images array.
     */
    @SerializedName("images")
    public ArrayList<Image> image;

    @Override
    public String getTitle() {
        return title;
    }

    public DiaryTrainingContentMeasurements() {

    }

    /**
     * Reads title, caption and the image list in write order; the list is created here, so it is
     * non-null after unparceling even when null was written.
     */
    public DiaryTrainingContentMeasurements(Parcel in) {
        title = in.readString();
        caption = in.readString();
        image = new ArrayList<Image>();
        in.readList(image, Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(caption);
        // Elements are written through Parcel.writeList, so the reader needs Image's class loader
        // to rebuild them.
        dest.writeList(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DiaryTrainingContentMeasurements> CREATOR = new Parcelable.Creator<DiaryTrainingContentMeasurements>() {
        public DiaryTrainingContentMeasurements createFromParcel(Parcel in) {
            return new DiaryTrainingContentMeasurements(in);
        }

        public DiaryTrainingContentMeasurements[] newArray(int size) {
            return new DiaryTrainingContentMeasurements[size];
        }
    };
}
