/*
 * Holds the value of the JSON key last_update as a string, and can be sent through a Parcel or
 * Java serialization.
 */
package com.nornetia.model.connector;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LastUpdate implements Parcelable, Serializable {

	@SerializedName("last_update")
    public String value;

	public LastUpdate() {
	}

	/**
	 * Stores the number as decimal text, so 12345 becomes "12345" and -7 becomes "-7". This class
	 * never parses it back to a long.
	 */
	public LastUpdate(final long value) {
		this.value = Long.toString(value);
	}

	public LastUpdate(final LastUpdate src) {
		this.value = src.value;
	}

	public LastUpdate(Parcel in) {
		value = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(value);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<LastUpdate> CREATOR = new Creator<LastUpdate>() {
		@Override
		public LastUpdate createFromParcel(Parcel in) {
			return new LastUpdate(in);
		}

		@Override
		public LastUpdate[] newArray(int size) {
			return new LastUpdate[size];
		}
	};
}
