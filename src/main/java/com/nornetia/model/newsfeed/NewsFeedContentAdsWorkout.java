/*
 * Represents a news feed ad entry that carries one workout preview, mapped by Gson from the JSON
 * key "workout". As a Parcelable it writes the parent's fields first and the nested preview
 * second. The Parcel constructor mirrors that sequence, so both methods have to change together.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.workout.WorkoutPreview;
import com.google.gson.annotations.SerializedName;

public class NewsFeedContentAdsWorkout extends NewsFeedContentAds {

	@SerializedName("workout")
	public WorkoutPreview workout;

	public NewsFeedContentAdsWorkout() {

	}

	public NewsFeedContentAdsWorkout(Parcel in) {
		super(in);

		// The nested preview is read only after super(in), matching writeToParcel, where it is
		// written after the parent's data.
		workout = in.readParcelable(WorkoutPreview.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeParcelable(workout, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<NewsFeedContentAdsWorkout> CREATOR = new Parcelable.Creator<NewsFeedContentAdsWorkout>() {
		@Override
		public NewsFeedContentAdsWorkout createFromParcel(Parcel in) {
			return new NewsFeedContentAdsWorkout(in);
		}

		@Override
		public NewsFeedContentAdsWorkout[] newArray(int size) {
			return new NewsFeedContentAdsWorkout[size];
		}
	};

	public final static String TYPE = "ads_workout";

}
