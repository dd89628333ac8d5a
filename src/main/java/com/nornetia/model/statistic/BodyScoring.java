/*
 * Pairs a name with a stats string from JSON and carries the pair across Android components as a
 * Parcelable, also marked Serializable.
 */
package com.nornetia.model.statistic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BodyScoring implements Parcelable, Serializable {
	
		@SerializedName("name")
	    public String name;
	
	    @SerializedName("stats")
	    public String stats;

    public BodyScoring() {
    }

    /**
     * Copies both fields from an existing instance; strings are immutable, so the copy shares no
     * mutable state with the source.
     */
    public BodyScoring(BodyScoring source) {
        this.name = source.name;
        this.stats = source.stats;
    }

	/**
	 * Reads name then stats to match writeToParcel; both are strings, so swapped orders would
	 * still compile but would swap the values.
	 */
	public BodyScoring(Parcel in) {
		this.name = in.readString();
		this.stats = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.stats);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<BodyScoring> CREATOR = new Creator<BodyScoring>() {
		@Override
		public BodyScoring createFromParcel(Parcel source) {
			return new BodyScoring(source);
		}

		@Override
		public BodyScoring[] newArray(int size) {
			return new BodyScoring[size];
		}
	};
}
