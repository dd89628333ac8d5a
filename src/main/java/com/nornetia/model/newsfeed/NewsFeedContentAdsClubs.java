/*
 * Represents a news feed ad entry that holds a list of club previews. Gson fills the list from the
 * JSON key "clubs", and the entry travels between Android components as a Parcelable. The parent's
 * data is always written and read first and the list follows, so the constructor and writeToParcel
 * must keep that same order.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.club.ClubPreview;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewsFeedContentAdsClubs extends NewsFeedContentAds {

	@SerializedName("clubs")
	public ArrayList<ClubPreview> clubs;

	public NewsFeedContentAdsClubs() {

	}

	public NewsFeedContentAdsClubs(Parcel in) {
		super(in);

		// The list is read into a fresh ArrayList, so clubs is non-null after unparcelling even if
		// the sender's list was empty.
		clubs = new ArrayList<ClubPreview>();
		in.readList(clubs, ClubPreview.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeList(clubs);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<NewsFeedContentAdsClubs> CREATOR = new Parcelable.Creator<NewsFeedContentAdsClubs>() {
		@Override
		public NewsFeedContentAdsClubs createFromParcel(Parcel in) {
			return new NewsFeedContentAdsClubs(in);
		}

		@Override
		public NewsFeedContentAdsClubs[] newArray(int size) {
			return new NewsFeedContentAdsClubs[size];
		}
	};

	public final static String TYPE = "clubs";

}
