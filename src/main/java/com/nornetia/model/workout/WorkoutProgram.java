/*
 * Describes the program a workout belongs to: a name, the day within it, the total number of days
 * and images. WorkoutPreview reads its id in getProgramId and its images as an image fallback. It
 * is carried through Parcels like the other models.
 */
package com.nornetia.model.workout;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WorkoutProgram extends BaseModel {

    @SerializedName("name")
    private String name;

    @SerializedName("day")
    private int day;

    @SerializedName("total_days")
    private int nbDays;

    @SerializedName("images")
    public ArrayList<Image> images;

    public WorkoutProgram() {
        super();
    }

    /**
     * Reads the BaseModel part first, then name, day, total days and images, mirroring
     * writeToParcel; both must change together.
     */
    public WorkoutProgram(Parcel in) {
        super(in);
        this.name = in.readString();
        this.day = in.readInt();
        this.nbDays = in.readInt();
        this.images = new ArrayList<Image>();
        in.readList(this.images, Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeInt(this.day);
        dest.writeInt(this.nbDays);
        dest.writeList(this.images);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WorkoutProgram> CREATOR = new Parcelable.Creator<WorkoutProgram>() {
        @Override
        public WorkoutProgram createFromParcel(Parcel source) {
            return new WorkoutProgram(source);
        }

        @Override
        public WorkoutProgram[] newArray(int size) {
            return new WorkoutProgram[size];
        }
    };
}
