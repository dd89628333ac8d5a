/*
 * Holds a workout score already formatted as text. It can be sent as a Parcel or through Java
 * serialization, and the copy constructor duplicates the single string.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrainingSimplifiedScore implements Parcelable, Serializable
{
    @SerializedName("formatted_score")
    public String formattedScore;

    public TrainingSimplifiedScore()
    {
        super();
    }

    public TrainingSimplifiedScore(TrainingSimplifiedScore other)
    {
        super();
        this.formattedScore = other.formattedScore;
    }

    /**
     * Reads the one string that writeToParcel writes.
     */
    public TrainingSimplifiedScore(Parcel in)
    {
        this.formattedScore = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.formattedScore);
    }

    public static final Creator<TrainingSimplifiedScore> CREATOR = new Creator<TrainingSimplifiedScore>()
    {
        @Override
        public TrainingSimplifiedScore createFromParcel(Parcel in)
        {
            return new TrainingSimplifiedScore(in);
        }

        @Override
        public TrainingSimplifiedScore[] newArray(int size)
        {
            return new TrainingSimplifiedScore[size];
        }
    };
}
