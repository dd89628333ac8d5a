/*
 * Extends the user workout feed entry with a title mapped from the JSON key "title". As a
 * Parcelable, the parent's fields come first and the title string is appended after them. The
 * Parcel constructor reads the title back only after super(in) has finished.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NewsFeedContentNewWorkout extends NewsFeedContentUserWorkout {

	@SerializedName("title")
	public String title;

	public NewsFeedContentNewWorkout() {

	}

	public NewsFeedContentNewWorkout(Parcel in) {
		super(in);

		// The title is read last to match its position in writeToParcel.
		title = in.readString();
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(title);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<NewsFeedContentNewWorkout> CREATOR = new Parcelable.Creator<NewsFeedContentNewWorkout>() {
		@Override
		public NewsFeedContentNewWorkout createFromParcel(Parcel source) {
			return new NewsFeedContentNewWorkout(source);
		}

		@Override
		public NewsFeedContentNewWorkout[] newArray(int size) {
			return new NewsFeedContentNewWorkout[size];
		}
	};

	public final static String TYPE = "new_workout";
}
