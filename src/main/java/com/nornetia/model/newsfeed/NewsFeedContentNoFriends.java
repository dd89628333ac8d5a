/*
 * Represents a news feed card made of a title, message, button label and image list, all filled by
 * Gson from JSON. Parcelling writes the parent's data, then the three strings in the order title,
 * message, button, then the image list. The Parcel constructor mirrors that order.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewsFeedContentNoFriends extends NewsFeedContent {

	@SerializedName("title")
	public String title;

	/**
	 * The JSON key "content" is stored in message.
	 */
	@SerializedName("content")
	public String message;

	/**
	 * The JSON key "btn" is stored in button.
	 */
	@SerializedName("btn")
	public String button;

	@SerializedName("images")
	public ArrayList<Image> picture;

	public NewsFeedContentNoFriends() {

	}

	public NewsFeedContentNoFriends(Parcel in) {
		super(in);

		title = in.readString();
		message = in.readString();
		button = in.readString();

		// A new list is filled in place, so picture is non-null after unparcelling, with elements
		// rebuilt through the Image class loader.
		picture = new ArrayList<Image>();
		in.readList(picture, Image.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(title);
		dest.writeString(message);
		dest.writeString(button);

		dest.writeList(picture);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<NewsFeedContentNoFriends> CREATOR = new Parcelable.Creator<NewsFeedContentNoFriends>() {

		@Override
		public NewsFeedContentNoFriends createFromParcel(Parcel source) {
			return new NewsFeedContentNoFriends(source);
		}

		@Override
		public NewsFeedContentNoFriends[] newArray(int size) {
			return new NewsFeedContentNoFriends[size];
		}

	};

	public final static String TYPE = "no_friends";
}
