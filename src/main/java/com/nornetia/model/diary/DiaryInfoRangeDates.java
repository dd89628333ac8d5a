/*
 * Model for a span of diary days between a from and an end value, holding one combined training
 * and diet entry per list item; Gson fills it from JSON and it round-trips through a Parcel.
 */
package com.nornetia.model.diary;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DiaryInfoRangeDates extends BaseModel {

    @SerializedName("from")
    private String from;

    @SerializedName("end")
    private String end;

    @SerializedName("data")
    private ArrayList<DiaryInfoTrainingDietDay> data;

    /**
     * Has no SerializedName annotation but is parceled like the other fields; nothing in this
     * class assigns it.
     */
    private long createdAt;

    public DiaryInfoRangeDates() {

    }

    public DiaryInfoRangeDates(Parcel in) {
        super(in);
        from = in.readString();
        end = in.readString();
        // The list is created fresh before readList fills it, so a null list that was written
        // comes back as an empty one.
        data = new ArrayList<DiaryInfoTrainingDietDay>();
        in.readList(data, DiaryInfoTrainingDietDay.class.getClassLoader());
        createdAt = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(from);
        dest.writeString(end);
        dest.writeList(data);
        dest.writeLong(createdAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DiaryInfoRangeDates> CREATOR = new Parcelable.Creator<DiaryInfoRangeDates>() {
        public DiaryInfoRangeDates createFromParcel(Parcel in) {
            return new DiaryInfoRangeDates(in);
        }

        public DiaryInfoRangeDates[] newArray(int size) {
            return new DiaryInfoRangeDates[size];
        }
    };
}
