/*
 * Pairs a workout name with its optional score, for Parcel and Java serialization. The copy
 * constructor gives the copy its own score object.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrainingSimplifiedWod implements Parcelable, Serializable
{
    @SerializedName("score")
    public TrainingSimplifiedScore score;

    @SerializedName("name")
    public String name;

    public TrainingSimplifiedWod()
    {
        super();
    }

    public TrainingSimplifiedWod(TrainingSimplifiedWod other)
    {
        super();
        // A null score stays null in the copy instead of being wrapped in a new object.
        if(other.score != null)
            this.score = new TrainingSimplifiedScore(other.score);
        this.name = other.name;
    }

    /**
     * The read order, score then name, must match writeToParcel.
     */
    public TrainingSimplifiedWod(Parcel in)
    {
        this.score = in.readParcelable(TrainingSimplifiedScore.class.getClassLoader());
        this.name = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(this.score, flags);
        dest.writeString(this.name);
    }

    public static final Creator<TrainingSimplifiedWod> CREATOR = new Creator<TrainingSimplifiedWod>()
    {
        @Override
        public TrainingSimplifiedWod createFromParcel(Parcel in)
        {
            return new TrainingSimplifiedWod(in);
        }

        @Override
        public TrainingSimplifiedWod[] newArray(int size)
        {
            return new TrainingSimplifiedWod[size];
        }
    };
}
