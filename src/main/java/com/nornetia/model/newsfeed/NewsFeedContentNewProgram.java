/*
 * Extends the user program feed entry with a title from the JSON key "title". Parcelling writes
 * the parent's data first and the title string after it. The Parcel constructor reads it back in
 * that same order after super(in) returns.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NewsFeedContentNewProgram extends NewsFeedContentUserProgram {

	@SerializedName("title")
	public String title;

	public NewsFeedContentNewProgram() {

	}

	public NewsFeedContentNewProgram(Parcel in) {
		super(in);

		// This read must follow super(in), because writeToParcel appends the title after the
		// parent's fields.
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

	public static final Parcelable.Creator<NewsFeedContentNewProgram> CREATOR = new Parcelable.Creator<NewsFeedContentNewProgram>() {
		@Override
		public NewsFeedContentNewProgram createFromParcel(Parcel source) {
			return new NewsFeedContentNewProgram(source);
		}

		@Override
		public NewsFeedContentNewProgram[] newArray(int size) {
			return new NewsFeedContentNewProgram[size];
		}
	};

	public final static String TYPE = "new_program";
}
