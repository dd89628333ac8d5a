/*
 * Represents a blog entry in the news feed with a title, message, image list and an optional link
 * label and URL, all mapped by Gson from JSON. As a Parcelable it writes the parent's data and
 * then title, message, urlTitle, url and the image list. The Parcel constructor reads these fields
 * back in the same sequence.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewsFeedContentBlog extends NewsFeedContent {

	@SerializedName("title")
	public String title;

	@SerializedName("content")
	public String message;
	
	/**
	 * The JSON key "images" is mapped to the field named picture.
	 */
	@SerializedName("images")
	public ArrayList<Image> picture;
	
	@SerializedName("url_title")
	public String urlTitle;
	
	@SerializedName("url")
	public String url;

	public NewsFeedContentBlog() {

	}

	public NewsFeedContentBlog(Parcel in) {
		super(in);
		
		title = in.readString();
		message = in.readString();
		urlTitle = in.readString();
		url = in.readString();
		// The image list is read last because writeToParcel writes it after the four strings. It
		// is read into a new list, so picture is non-null afterwards.
		picture = new ArrayList<Image>();
		in.readList(picture, Image.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(title);
		dest.writeString(message);
		dest.writeString(urlTitle);
		dest.writeString(url);
		dest.writeList(picture);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<NewsFeedContentBlog> CREATOR = new Parcelable.Creator<NewsFeedContentBlog>() {

		@Override
		public NewsFeedContentBlog createFromParcel(Parcel source) {
			return new NewsFeedContentBlog(source);
		}

		@Override
		public NewsFeedContentBlog[] newArray(int size) {
			return new NewsFeedContentBlog[size];
		}

	};

	public final static String TYPE = "blog";
}
