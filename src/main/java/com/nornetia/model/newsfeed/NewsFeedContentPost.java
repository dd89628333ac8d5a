/*
 * Represents a news feed post made of a message, an image list and an optional emoji, all mapped
 * from JSON. It also has a currentPictureIndex field that has no JSON annotation. The Parcel
 * layout is the parent's data, message, an emoji presence flag with the emoji if present, the
 * image list, and finally the index. Subclasses append their own fields after this layout.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewsFeedContentPost extends NewsFeedContent {

	@SerializedName("content")
	public String message;
	
	@SerializedName("images")
	public ArrayList<Image> picture;
	
	/**
	 * Starts at 0 and is carried through parcelling as the last int, so its value survives a
	 * Parcel round trip.
	 */
	public int currentPictureIndex = 0;
	
	@SerializedName("emoji")
	public Emoji emoji;

	public NewsFeedContentPost() {

	}

	public NewsFeedContentPost(Parcel in) {
		super(in);

		message = in.readString();
		
		// A flag of 1 means an emoji Parcelable follows; any other value leaves emoji null and
		// moves straight on to the image list.
		int isEmojiExist = in.readInt();
		if(isEmojiExist == 1) {
			emoji = in.readParcelable(Emoji.class.getClassLoader());
		}
		
		picture = new ArrayList<Image>();
		in.readList(picture, Image.class.getClassLoader());

		currentPictureIndex = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(message);
		
		// Writes 1 and then the emoji when one is set, or only 0 when it is null. For example, a
		// post without an emoji produces the message string, then 0, then the list.
		if(emoji != null) {
			dest.writeInt(1);
			dest.writeParcelable(emoji, flags);
		}
		else {
			dest.writeInt(0);
		}
		
		dest.writeList(picture);

		// The index is written last, so a subclass such as the recipe post must append its data
		// after it.
		dest.writeInt(currentPictureIndex);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<NewsFeedContentPost> CREATOR = new Parcelable.Creator<NewsFeedContentPost>() {

		@Override
		public NewsFeedContentPost createFromParcel(Parcel source) {
			return new NewsFeedContentPost(source);
		}

		@Override
		public NewsFeedContentPost[] newArray(int size) {
			return new NewsFeedContentPost[size];
		}

	};

	public final static String TYPE = "post";
}
