/*
 * Represents a ranking entry in the news feed with a title, message, image list and a list of user
 * previews, all mapped from JSON by Gson. Parcelling writes the parent's data, the two strings,
 * the image list and then the user list. The Parcel constructor reads in that exact order, so the
 * two lists cannot be swapped in only one of the methods.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.nornetia.model.user.UserPreview;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewsFeedContentRanking extends NewsFeedContent {

	@SerializedName("title")
	public String title;

	@SerializedName("images")
	public ArrayList<Image> picture;

	/**
	 * The JSON key "content" is stored in message.
	 */
	@SerializedName("content")
	public String message;

	@SerializedName("users")
	public ArrayList<UserPreview> users;

	public NewsFeedContentRanking() {

	}

	public NewsFeedContentRanking(Parcel in) {
		super(in);

		title = in.readString();
		message = in.readString();

		// The image list is read before the user list because writeToParcel writes picture first.
		// Both lists are freshly created, so neither field is null after unparcelling.
		picture = new ArrayList<Image>();
		in.readList(picture, Image.class.getClassLoader());

		users = new ArrayList<UserPreview>();
		in.readList(users, UserPreview.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(title);
		dest.writeString(message);

		dest.writeList(picture);
		dest.writeList(users);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<NewsFeedContentRanking> CREATOR = new Parcelable.Creator<NewsFeedContentRanking>() {

		@Override
		public NewsFeedContentRanking createFromParcel(Parcel source) {
			return new NewsFeedContentRanking(source);
		}

		@Override
		public NewsFeedContentRanking[] newArray(int size) {
			return new NewsFeedContentRanking[size];
		}

	};

	public final static String TYPE = "ranking";
}
