/*
 * Groups a list of activity trend entries with day-level step and calorie strings as one
 * GenericItem tagged by TYPE. A Parcel round trip keeps the list first, then steps, then calories.
 */
package com.nornetia.model.statistic;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.generic.GenericItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ActivityTrendList implements GenericItem {

    public static final String TYPE = "recent_activity";

	@SerializedName("data")
    public ArrayList<ActivityTrend> data;

    @SerializedName("day_steps_count")
    public String stepsCount;

    @SerializedName("day_calories_burned")
    public String caloriesBurned;

    public ActivityTrendList(Parcel in) {
        // Assigns a fresh list to data and fills it in one expression; the ActivityTrend class
        // loader lets the Parcel find the element class and rebuild each entry through its
        // CREATOR.
        in.readList(data = new ArrayList<>(), ActivityTrend.class.getClassLoader());
        this.stepsCount = in.readString();
        this.caloriesBurned = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // The list goes first, so the constructor must read it before the two strings.
        dest.writeList(data);
        dest.writeString(this.stepsCount);
        dest.writeString(this.caloriesBurned);
    }

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ActivityTrendList> CREATOR = new Parcelable.Creator<ActivityTrendList>() {
		@Override
		public ActivityTrendList createFromParcel(Parcel source) {
			return new ActivityTrendList(source);
		}

		@Override
		public ActivityTrendList[] newArray(int size) {
			return new ActivityTrendList[size];
		}
	};

}
