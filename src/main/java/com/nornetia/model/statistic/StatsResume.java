/*
 * Summarizes a user's statistics for one period: counts of points, workouts, goals, records,
 * badges and challenges, text values for weight, duration, energy and distance, and four int
 * scores. Every field is final and set either by Gson from JSON or by the Parcel constructor;
 * userId has no SerializedName annotation and leads the Parcel layout.
 */
package com.nornetia.model.statistic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StatsResume implements Parcelable {

	@SerializedName("period")
    public final String period;

	@SerializedName("points")
    public final int nbPoints;

    @SerializedName("workout_count")
    public final int nbWorkouts;

	@SerializedName("weight")
    public final String weight;

    @SerializedName("duration")
    public final String duration;

	@SerializedName("energy")
    public final String energy;

    @SerializedName("goal_count")
    public final int nbGoals;

    @SerializedName("distance")
    public final String distance;

    @SerializedName("records_count")
    public final int nbRecords;

    @SerializedName("badges_count")
    public final int nbBadges;

    /**
     * Private, but written and read like the other counts, so a Parcel round trip keeps it.
     */
    @SerializedName("challenges_count")
    private final int nbChallenges;

    @SerializedName("endurance")
    public final int endurance;

    @SerializedName("mass")
    public final int mass;

    @SerializedName("strength")
    public final int strength;

    @SerializedName("cardio")
    public final int cardio;

    /**
     * No SerializedName annotation; it is the first value in the Parcel layout.
     */
    public final long userId;

	/**
	 * Reads sixteen values in exactly the order writeToParcel writes them, starting with the long
	 * userId; ints and strings are mixed, so a change of order on one side misaligns every later
	 * field.
	 */
	public StatsResume(Parcel in) {
        this.userId = in.readLong();
        this.period = in.readString();
        this.nbPoints = in.readInt();
        this.nbWorkouts = in.readInt();
		this.weight = in.readString();
		this.duration = in.readString();
		this.energy = in.readString();
		this.nbGoals = in.readInt();
        this.distance = in.readString();
        this.nbRecords = in.readInt();
        this.nbBadges = in.readInt();
        this.nbChallenges = in.readInt();
        this.endurance = in.readInt();
        this.mass = in.readInt();
        this.strength = in.readInt();
        this.cardio = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // A new field must go at the same position here and in the Parcel constructor.
        dest.writeLong(this.userId);
        dest.writeString(this.period);
        dest.writeInt(this.nbPoints);
		dest.writeInt(this.nbWorkouts);
		dest.writeString(this.weight);
		dest.writeString(this.duration);
		dest.writeString(this.energy);
		dest.writeInt(this.nbGoals);
        dest.writeString(this.distance);
        dest.writeInt(this.nbRecords);
        dest.writeInt(this.nbBadges);
        dest.writeInt(this.nbChallenges);
        dest.writeInt(this.endurance);
        dest.writeInt(this.mass);
        dest.writeInt(this.strength);
        dest.writeInt(this.cardio);
	}

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StatsResume> CREATOR = new Creator<StatsResume>() {
        @Override
        public StatsResume createFromParcel(Parcel source) { return new StatsResume(source); }

        @Override
        public StatsResume[] newArray(int size) {
            return new StatsResume[size];
        }
    };
}
