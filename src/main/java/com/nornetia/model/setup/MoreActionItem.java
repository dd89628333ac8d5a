/*
 * Models one item with title, subtitle, action, link and two images, icon and image. Gson fills it
 * from the matching JSON keys, and it passes between Android components as a Parcelable. Equality
 * checks both images first, each by its null state and then by Image.equals, and then compares the
 * four strings with StringUtils.equals. toString returns the title.
 */
package com.nornetia.model.setup;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MoreActionItem implements Parcelable, Serializable {

	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		
		// Each image pair must be both null or both non-null. When both are present, they must
		// also be equal by Image.equals.
		if (icon == null && ((MoreActionItem) o).icon != null) return false;
		if (icon != null && ((MoreActionItem) o).icon == null) return false;
		if (icon != null && !icon .equals(((MoreActionItem) o).icon)) return false;
		
		if (image == null && ((MoreActionItem) o).image != null) return false;
		if (image != null && ((MoreActionItem) o).image == null) return false;
		if (image != null && !image .equals(((MoreActionItem) o).image)) return false;
		
		if (!StringUtils.equals(title, ((MoreActionItem) o).title)) return false;
		if (!StringUtils.equals(subtitle, ((MoreActionItem) o).subtitle)) return false;
		if (!StringUtils.equals(action, ((MoreActionItem) o).action)) return false;
		if (!StringUtils.equals(link, ((MoreActionItem) o).link)) return false;
		
		return true;
	}
	
	@SerializedName("title")
	public String title;
	
	@SerializedName("subtitle")
	public String subtitle;

	@SerializedName("action")
	public String action;
	
	@SerializedName("link")
	public String link;
	
	@SerializedName("icon")
	public Image icon;
	
	@SerializedName("image")
	public Image image;
	
	// Constructors
	public MoreActionItem() {}

	/**
	 * Reads the four strings and then the two images in the order writeToParcel writes them. Icon
	 * precedes image, so swapping the order on one side alone exchanges the two pictures.
	 */
	public MoreActionItem(Parcel source) {
		title = source.readString();
		subtitle = source.readString();
		action = source.readString();
		link = source.readString();
		icon = source.readParcelable(Image.class.getClassLoader());
		image = source.readParcelable(Image.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(subtitle);
		dest.writeString(action);
		dest.writeString(link);
		dest.writeParcelable(icon, flags);
		dest.writeParcelable(image, flags);
	}

	public static final Parcelable.Creator<MoreActionItem> CREATOR = new Parcelable.Creator<MoreActionItem>() {
		public MoreActionItem createFromParcel(Parcel source) {
			return new MoreActionItem(source);
		}

		public MoreActionItem[] newArray(int size) {
			return new MoreActionItem[size];
		}
	};

	@Override
	public String toString() {
		return title;
	}
	
}
