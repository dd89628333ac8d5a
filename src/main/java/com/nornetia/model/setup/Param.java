/*
 * Holds an id/value string pair that Gson reads and that is passed as a Parcelable. It has the
 * same layout as Color but no copy constructor. Equality compares value and id through
 * StringUtils.equals, and toString returns the id.
 */
package com.nornetia.model.setup;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Param implements Parcelable, Serializable {
	
	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		
		if (!StringUtils.equals(value, ((Param) o).value)) return false;
		if (!StringUtils.equals(id, ((Param) o).id)) return false;
		
		return true;
	}

	@SerializedName("id")
	public String id;

	@SerializedName("value")
	public String value;
	
	// Constructors
	public Param() {}

	/**
	 * Reads id and then value, matching the write order in writeToParcel. The two methods must
	 * change together.
	 */
	public Param(Parcel source) {
		id = source.readString();
		value = source.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(value);
	}

	public static final Parcelable.Creator<Param> CREATOR = new Parcelable.Creator<Param>() {
		public Param createFromParcel(Parcel source) {
			return new Param(source);
		}

		public Param[] newArray(int size) {
			return new Param[size];
		}
	};

	@Override
	public String toString() {
		return id;
	}
	
}
