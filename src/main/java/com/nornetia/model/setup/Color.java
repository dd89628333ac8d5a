/*
 * Holds an id/value string pair that Gson fills from the matching JSON keys and that travels
 * between Android components as a Parcelable. Equality compares value and then id through
 * StringUtils.equals, and toString shows only the id.
 */
package com.nornetia.model.setup;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Color implements Parcelable, Serializable {

	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		
		if (!StringUtils.equals(value, ((Color) o).value)) return false;
		if (!StringUtils.equals(id, ((Color) o).id)) return false;
		
		return true;
	}
	

	@SerializedName("id")
	public String id;

	@SerializedName("value")
	public String value;

	// Constructors
	public Color() {}
	
	public Color(Color color) {
		this.id = color.id;
		this.value = color.value;
	}
	
	/**
	 * Reads id and then value, the same order writeToParcel writes them. Changing one order
	 * without the other would swap the two fields.
	 */
	public Color(Parcel source) {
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
	
	public static final Parcelable.Creator<Color> CREATOR = new Parcelable.Creator<Color>() {
		public Color createFromParcel(Parcel source) {
			return new Color(source);
		}

		public Color[] newArray(int size) {
			return new Color[size];
		}
	};

	@Override
	public String toString() {
		return id;
	}
	
}
