/*
 * Carries one slide's title, caption and image, which Gson fills from the matching JSON keys and
 * which pass between components as a Parcelable. Equality first checks the image by its null state
 * and by Image.equals, then compares title and caption through StringUtils.equals. toString
 * returns the caption.
 */
package com.nornetia.model.setup;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IntroSlide implements Parcelable, Serializable {
	
	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		
		if (image == null && ((IntroSlide) o).image != null) return false;
		if (image != null && ((IntroSlide) o).image == null) return false;
		if (image != null && !image .equals(((IntroSlide) o).image)) return false;
		
		if (!StringUtils.equals(title, ((IntroSlide) o).title)) return false;
		if (!StringUtils.equals(caption, ((IntroSlide) o).caption)) return false;
		
		return true;
	}
	
	@SerializedName("title")
	public String title;
	
	@SerializedName("caption")
	public String caption;

	@SerializedName("image")
	public Image image;
	
	// Constructors
	public IntroSlide() {}

	/**
	 * The parcel order is caption, image, title, which is not the field declaration order. It must
	 * stay identical to writeToParcel, or the strings land in the wrong fields.
	 */
	public IntroSlide(Parcel source) {
		caption = source.readString();
		image = source.readParcelable(Image.class.getClassLoader());
		title = source.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(caption);
		dest.writeParcelable(image, flags);
		dest.writeString(title);
	}

	public static final Parcelable.Creator<IntroSlide> CREATOR = new Parcelable.Creator<IntroSlide>() {
		public IntroSlide createFromParcel(Parcel source) {
			return new IntroSlide(source);
		}

		public IntroSlide[] newArray(int size) {
			return new IntroSlide[size];
		}
	};

	@Override
	public String toString() {
		return caption;
	}
	
}
