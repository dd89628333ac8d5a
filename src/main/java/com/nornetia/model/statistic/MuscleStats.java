/*
 * Carries statistics for one muscle: a Muscle id, a name and a nested Stats block, with the id
 * parcelled as its integer value.
 */
package com.nornetia.model.statistic;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Muscle;
import com.google.gson.annotations.SerializedName;

public class MuscleStats implements Parcelable {

	@SerializedName("id")
	public Muscle id;

	@SerializedName("name")
	public String name;

	@SerializedName("stats")
	public Stats stats;

    public MuscleStats() {
    }

	public MuscleStats(Parcel in) {
		// Rebuilds id with Muscle.fromInteger from the int that writeToParcel gets from getValue,
		// then reads name, then the nested Stats, in the same order they are written.
		this.id = Muscle.fromInteger(in.readInt());
		this.name = in.readString();
		this.stats = in.readParcelable(Stats.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id.getValue());
		dest.writeString(this.name);
		dest.writeParcelable(this.stats, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<MuscleStats> CREATOR = new Creator<MuscleStats>() {
		@Override
		public MuscleStats createFromParcel(Parcel source) {
			return new MuscleStats(source);
		}

		@Override
		public MuscleStats[] newArray(int size) {
			return new MuscleStats[size];
		}
	};
}
