/*
 * Describes one navigation bar entry with title, action, link and icon, filled by Gson from the
 * JSON keys and passed as a Parcelable. toResId turns the action string into an id from R.id,
 * which lets the entry be matched to its view. equals compares icon, title, action and link, and
 * toString returns the title.
 */
package com.nornetia.model.setup;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.R;
import com.nornetia.model.Image;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NavBarItem implements Parcelable, Serializable {

	/**
	 * Tests action against each NavBarAction constant in turn with StringUtils.equals and returns
	 * the first matching R.id value. For example, action "wod" fails the seven earlier checks and
	 * returns R.id.navigation_wod. Some names differ between the two sides: enter gives
	 * navigation_add, newsfeed gives navigation_feed and lives gives navigation_live. An unknown
	 * action, or partners, subscriptions or tutorials, falls through to -1, so a caller receiving
	 * -1 has no matching id. Because every tested value is distinct, the order of the branches
	 * does not change the result.
	 */
	public int toResId() {
		if (StringUtils.equals(action, NavBarAction.DASHBOARD)) {
			return R.id.navigation_dashboard;
		}
		
		if (StringUtils.equals(action, NavBarAction.ENTER)) {
			return R.id.navigation_add;
		}
		
		if (StringUtils.equals(action, NavBarAction.TRAINING)) {
			return R.id.navigation_training;
		}
		
		if (StringUtils.equals(action, NavBarAction.NUTRITION)) {
			return R.id.navigation_nutrition;
		}
		
		if (StringUtils.equals(action, NavBarAction.DIARY)) {
			return R.id.navigation_diary;
		}
		
		if (StringUtils.equals(action, NavBarAction.BOOKING)) {
			return R.id.navigation_booking;
		}
		
		if (StringUtils.equals(action, NavBarAction.WORKOUTS)) {
			return R.id.navigation_workouts;
		}
		
		if (StringUtils.equals(action, NavBarAction.WOD)) {
			return R.id.navigation_wod;
		}
		
		if (StringUtils.equals(action, NavBarAction.VOD)) {
			return R.id.navigation_vod;
		}
		
		if (StringUtils.equals(action, NavBarAction.LIVES)) {
			return R.id.navigation_live;
		}
		
		if (StringUtils.equals(action, NavBarAction.PROGRAMS)) {
			return R.id.navigation_programs;
		}
		
		if (StringUtils.equals(action, NavBarAction.PRODUCTS)) {
			return R.id.navigation_products;
		}
		
		if (StringUtils.equals(action, NavBarAction.PLANS)) {
			return R.id.navigation_plans;
		}
		
		if (StringUtils.equals(action, NavBarAction.CHAT)) {
			return R.id.navigation_chat;
		}
		
		if (StringUtils.equals(action, NavBarAction.NEWSFEED)) {
			return R.id.navigation_feed;
		}
		
		if (StringUtils.equals(action, NavBarAction.EXCHANGE)) {
			return R.id.navigation_exchange;
		}
		
		if (StringUtils.equals(action, NavBarAction.PROFILE)) {
			return R.id.navigation_profile;
		}
		
		if (StringUtils.equals(action, NavBarAction.STATS)) {
			return R.id.navigation_stats;
		}
		
		if (StringUtils.equals(action, NavBarAction.MORE)) {
			return R.id.navigation_more;
		}
		
		if (StringUtils.equals(action, NavBarAction.NOTIFICATIONS)) {
			return R.id.navigation_notifications;
		}
		
		if (StringUtils.equals(action, NavBarAction.INTERNAL_LINK)) {
			return R.id.navigation_internal_link;
		}
		
		if (StringUtils.equals(action, NavBarAction.EXTERNAL_LINK)) {
			return R.id.navigation_external_link;
		}
		
		return -1;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		
		// The two icons must be both null or both non-null, and equal by Image.equals when
		// present, before the strings are compared.
		if (icon == null && ((NavBarItem) o).icon != null) return false;
		if (icon != null && ((NavBarItem) o).icon == null) return false;
		if (icon != null && !icon .equals(((NavBarItem) o).icon)) return false;
		
		if (!StringUtils.equals(title, ((NavBarItem) o).title)) return false;
		if (!StringUtils.equals(action, ((NavBarItem) o).action)) return false;
		if (!StringUtils.equals(link, ((NavBarItem) o).link)) return false;
		
		return true;
	}
	
	@SerializedName("title")
	public String title;

	@SerializedName("action")
	public String action;
	
	@SerializedName("link")
	public String link;
	
	@SerializedName("icon")
	public Image icon;
	
	// Constructors
	public NavBarItem() {}

	/**
	 * Reads title, action, link and icon in the same order writeToParcel writes them. The icon
	 * needs Image's class loader to be rebuilt.
	 */
	public NavBarItem(Parcel source) {
		title = source.readString();
		action = source.readString();
		link = source.readString();
		icon = source.readParcelable(Image.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(action);
		dest.writeString(link);
		dest.writeParcelable(icon, flags);
	}

	public static final Parcelable.Creator<NavBarItem> CREATOR = new Parcelable.Creator<NavBarItem>() {
		public NavBarItem createFromParcel(Parcel source) {
			return new NavBarItem(source);
		}

		public NavBarItem[] newArray(int size) {
			return new NavBarItem[size];
		}
	};

	@Override
	public String toString() {
		return title;
	}
	
}
