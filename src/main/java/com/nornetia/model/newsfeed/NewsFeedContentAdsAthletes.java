/*
 * Ad content that lists user previews, parceled after the fields of NewsFeedContentAds.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.user.UserPreview;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewsFeedContentAdsAthletes extends NewsFeedContentAds {

	/**
	 * Being static, this hides the parent's TYPE rather than overriding it. Which value is read
	 * depends on the class named at the access.
	 */
	public static final String				TYPE	= "users";

	@SerializedName("users")
	public ArrayList<UserPreview>			users;

	public NewsFeedContentAdsAthletes() {
	}

	public NewsFeedContentAdsAthletes(Parcel in) {
		// super(in) must run first because the parent's fields were written first. The users are
		// then read into a new list using UserPreview's class loader.
		super(in);
		in.readList(this.users = new ArrayList<UserPreview>(), UserPreview.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parent fields go out first, so that the Parcel constructor can read them back with
		// super(in) before the users.
		super.writeToParcel(dest, flags);
		dest.writeList(users);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<NewsFeedContentAdsAthletes> CREATOR = new Parcelable.Creator<NewsFeedContentAdsAthletes>() {
		public NewsFeedContentAdsAthletes createFromParcel(Parcel source) {
			return new NewsFeedContentAdsAthletes(source);
		}

		public NewsFeedContentAdsAthletes[] newArray(int size) {
			return new NewsFeedContentAdsAthletes[size];
		}
	};

}
