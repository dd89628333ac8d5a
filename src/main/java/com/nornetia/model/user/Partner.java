/*
 * A UserPreview with a contacted flag, parceled as one byte after the superclass's data.
 */
package com.nornetia.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Partner extends UserPreview {
	
	@SerializedName("contacted")      
	public boolean contacted;
	
	public Partner() {
		super();
	}
	
	public Partner(Parcel source) {
		super(source);
		// Read after super(source) to mirror writeToParcel; any non-zero byte means true, and only
		// 1 or 0 is written.
		contacted = source.readByte() != 0 ? true : false;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeByte((byte) (contacted ? 1 : 0));
	}
	
	public static final Parcelable.Creator<Partner> CREATOR = new Parcelable.Creator<Partner>() {
		public Partner createFromParcel(Parcel source) {
			return new Partner(source);
		}

		public Partner[] newArray(int size) {
			return new Partner[size];
		}
	};
	
}
