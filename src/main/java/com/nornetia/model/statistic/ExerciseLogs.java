/*
 * Groups exercise log entries under an id and a name for JSON and Parcel transport. The
 * JSON-backed fields are final, and the only constructor reads from a Parcel.
 */
package com.nornetia.model.statistic;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.DataLog;
import com.nornetia.model.user.Skill;
import com.nornetia.model.user.UserPreview;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ExerciseLogs implements Parcelable {

	@SerializedName("id")
	public final String id;

	@SerializedName("name")
	public final String name;

	@SerializedName("items")
	public final ArrayList<DataLog> items;

    /**
     * Not written to the Parcel, so it is null after a round trip.
     */
    public UserPreview user;

	/**
	 * Reads id, name and items in write order; the item list is created here before readList fills
	 * it, using the Skill class loader to resolve element classes.
	 */
	public ExerciseLogs(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.items = new ArrayList<DataLog>();
		in.readList(this.items, Skill.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeList(this.items);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ExerciseLogs> CREATOR = new Creator<ExerciseLogs>() {
		public ExerciseLogs createFromParcel(Parcel source) {
			return new ExerciseLogs(source);
		}

		public ExerciseLogs[] newArray(int size) {
			return new ExerciseLogs[size];
		}
	};

}
