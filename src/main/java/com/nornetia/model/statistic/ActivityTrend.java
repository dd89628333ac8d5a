/*
 * Holds one dated activity entry, an int duration and a date string, filled from JSON by Gson
 * through the serialized names and passed between Android components as a Parcelable; it is also
 * marked Serializable.
 */
package com.nornetia.model.statistic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivityTrend implements Parcelable, Serializable {
	
		@SerializedName("duration")
	    public int duration;
	
	    @SerializedName("date")
	    public String date;

    public ActivityTrend() {
    }

    public ActivityTrend(ActivityTrend source) {
        this.duration = source.duration;
        this.date = source.date;
    }

	/**
	 * Reads the int and then the string in the same order writeToParcel writes them; a change to
	 * one order without the other would mix up the values.
	 */
	public ActivityTrend(Parcel in) {
		this.duration = in.readInt();
		this.date = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.duration);
		dest.writeString(this.date);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ActivityTrend> CREATOR = new Creator<ActivityTrend>() {
		@Override
		public ActivityTrend createFromParcel(Parcel source) {
			return new ActivityTrend(source);
		}

		@Override
		public ActivityTrend[] newArray(int size) {
			return new ActivityTrend[size];
		}
	};
}
