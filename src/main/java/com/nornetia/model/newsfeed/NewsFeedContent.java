/*
 * Base for feed content kinds. It holds the tags list, which subclasses parcel before their own
 * fields.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public abstract class NewsFeedContent implements Parcelable {
	public static final String			TYPE	= "type";

	@SerializedName("tags")
	public ArrayList<String>			tags;

	/**
	 * Not parceled, so a restored copy has 0 for both.
	 */
	public int height = 0;
	public int width = 0;

	public NewsFeedContent() {
	}

	public NewsFeedContent(Parcel in) {
		// Creates a fresh list before filling it, so tags is not null after reading from a Parcel.
		in.readStringList(this.tags = new ArrayList<String>());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(tags);
	}

}
