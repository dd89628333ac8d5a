/*
 * Extends an exercise preview with a position and a nested Stats block, adding both after the
 * parent's fields when parcelled.
 */
package com.nornetia.model.statistic;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.exercise.ExercisePreview;
import com.google.gson.annotations.SerializedName;

public class ExerciseStats extends ExercisePreview {

	@SerializedName("position")
    private int position;

	@SerializedName("stats")
	public Stats stats;

    public ExerciseStats() {
    }

    /**
     * super(in) must run first because writeToParcel writes the parent's fields before position
     * and stats; the nested Stats is read through its own class loader and CREATOR.
     */
    public ExerciseStats(Parcel in) {
        super(in);
        this.position = in.readInt();
        this.stats = in.readParcelable(Stats.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent data goes first so the constructor's read order lines up.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.position);
        dest.writeParcelable(this.stats, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ExerciseStats> CREATOR = new Parcelable.Creator<ExerciseStats>() {
        @Override
        public ExerciseStats createFromParcel(Parcel source) {
            return new ExerciseStats(source);
        }

        @Override
        public ExerciseStats[] newArray(int size) {
            return new ExerciseStats[size];
        }
    };
}
