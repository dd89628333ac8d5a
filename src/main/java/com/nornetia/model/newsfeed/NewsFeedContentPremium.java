/*
 * Represents a news feed card made of a message, a button label and an image list, filled by Gson
 * from the JSON keys "content", "btn" and "images". As a Parcelable it writes the parent's data
 * first, then message, button and the list. The Parcel constructor reads these values back in the
 * same sequence.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewsFeedContentPremium extends NewsFeedContent {

	@SerializedName("content")
	public String message;

	@SerializedName("btn")
	public String button;

	@SerializedName("images")
	public ArrayList<Image> picture;

	public NewsFeedContentPremium() {

	}

	public NewsFeedContentPremium(Parcel in) {
		super(in);

		message = in.readString();
		button = in.readString();

		// The list is read into a new ArrayList, so picture is non-null after unparcelling, and
		// each Image is rebuilt with its own class loader.
		picture = new ArrayList<Image>();
		in.readList(picture, Image.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(message);
		dest.writeString(button);
		dest.writeList(picture);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<NewsFeedContentPremium> CREATOR = new Parcelable.Creator<NewsFeedContentPremium>() {

		@Override
		public NewsFeedContentPremium createFromParcel(Parcel source) {
			return new NewsFeedContentPremium(source);
		}

		@Override
		public NewsFeedContentPremium[] newArray(int size) {
			return new NewsFeedContentPremium[size];
		}

	};

	public final static String TYPE = "premium_v2";
}
