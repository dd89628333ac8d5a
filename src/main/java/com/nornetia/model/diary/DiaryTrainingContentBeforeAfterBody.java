/*
 * Diary day entry with a title, caption, image list and a before-or-after flag, filled by Gson
 * from JSON and parceled field by field in a fixed order.
 */
package com.nornetia.model.diary;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DiaryTrainingContentBeforeAfterBody implements DiaryDayContent {

    /**
     * Hides the interface's TYPE, so the value read depends on whether it is reached through this
     * class or through DiaryDayContent.
     */
    public static final String TYPE = "before_after_body";

    @SerializedName("title")
    public String title;

    @SerializedName("caption")
    public String caption;

    /**
     * Holds the whole JSON images array despite its singular name.
     */
    @SerializedName("images")
    public ArrayList<Image> image;

    @SerializedName("is_before")
    private boolean isBefore;

    @Override
    public String getTitle() {
        return title;
    }

    public DiaryTrainingContentBeforeAfterBody() {

    }

    public DiaryTrainingContentBeforeAfterBody(Parcel in) {
        title = in.readString();
        caption = in.readString();
        image = new ArrayList<Image>();
        in.readList(image, Image.class.getClassLoader());
        // The flag travels as a byte, true as 1 and false as 0; on reading, any byte other than 1
        // gives false.
        isBefore = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(caption);
        dest.writeList(image);
        dest.writeByte((byte) (isBefore ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DiaryTrainingContentBeforeAfterBody> CREATOR = new Parcelable.Creator<DiaryTrainingContentBeforeAfterBody>() {
        public DiaryTrainingContentBeforeAfterBody createFromParcel(Parcel in) {
            return new DiaryTrainingContentBeforeAfterBody(in);
        }

        public DiaryTrainingContentBeforeAfterBody[] newArray(int size) {
            return new DiaryTrainingContentBeforeAfterBody[size];
        }
    };
}
