/*
 * Represents a news feed ad entry that carries a single program preview, mapped by Gson from the
 * JSON key "program". For Parcelable transport, the parent's fields go first and then the preview
 * as a nested Parcelable. The Parcel constructor reads them back in that same order.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.program.ProgramPreview;
import com.google.gson.annotations.SerializedName;

public class NewsFeedContentAdsProgram extends NewsFeedContentAds {

	@SerializedName("program")
	public ProgramPreview program;

	public NewsFeedContentAdsProgram() {

	}

	public NewsFeedContentAdsProgram(Parcel in) {
		super(in);

		// The preview is read after super(in) has consumed the parent's fields, because the
		// preview was written after them; reading it first would misalign the stream.
		program = in.readParcelable(ProgramPreview.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeParcelable(program, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<NewsFeedContentAdsProgram> CREATOR = new Parcelable.Creator<NewsFeedContentAdsProgram>() {
		@Override
		public NewsFeedContentAdsProgram createFromParcel(Parcel in) {
			return new NewsFeedContentAdsProgram(in);
		}

		@Override
		public NewsFeedContentAdsProgram[] newArray(int size) {
			return new NewsFeedContentAdsProgram[size];
		}
	};

	public final static String TYPE = "ads_program";

}
