/*
 * Holds four statistic values as strings (weight count, repetition count, duration and
 * distribution), parsed from JSON and nested in the exercise and muscle stats models.
 */
package com.nornetia.model.statistic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Stats implements Parcelable {

	@SerializedName("weight_count")
    public String weight;

	@SerializedName("reps_count")
    public String nbRep;

    @SerializedName("duration")
    public String duration;

    @SerializedName("distribution")
    public String distribution;

    public Stats() {
    }

	/**
	 * Reads the four strings in the same order writeToParcel writes them; since all are strings, a
	 * mismatch would swap values rather than fail.
	 */
	public Stats(Parcel in) {
        this.weight = in.readString();
		this.nbRep = in.readString();
		this.duration = in.readString();
		this.distribution = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.weight);
		dest.writeString(this.nbRep);
		dest.writeString(this.duration);
		dest.writeString(this.distribution);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Stats> CREATOR = new Creator<Stats>() {
		@Override
		public Stats createFromParcel(Parcel source) {
			return new Stats(source);
		}

		@Override
		public Stats[] newArray(int size) {
			return new Stats[size];
		}
	};
}
