/*
 * Holds one drop set of a training set: its actual values, its suggested values and a flag for
 * sets added by the user. Besides the Parcel round trip, a drop set can be built from a set
 * content. It can also be copied for another exercise, with fields trimmed to what that exercise
 * supports, or cloned into a new added set that keeps only the suggested values.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.exercise.ExercisePreview;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DropSet implements Parcelable, Serializable {
	@SerializedName("values") public ExerciseValue values;
	@SerializedName("suggested_values") public ExerciseValue suggestedValues;
	@SerializedName("is_add") public boolean isAdd;
	
	public DropSet() {}

	/**
	 * Shares the ExerciseValue objects of the set content rather than copying them, and marks the
	 * drop set as not added.
	 */
	public DropSet(TrainingSetContentDurationRepWeightBand trainingSetContent) {
		this.values = trainingSetContent.values;
		this.suggestedValues = trainingSetContent.suggestedValues;
		this.isAdd = false;
	}

	/**
	 * Needs non-null dropSet and exercisePreview. Values are copied only when needToCopyExercise
	 * is set; otherwise they start empty. The weight suggestion becomes "0" for a body-weight
	 * exercise and null otherwise. Unilateral and tempo fields are cleared when exercisePreview
	 * lacks those notions, and an empty unilateral suggestion defaults to "0". With
	 * justSuggestedValue, values stays null.
	 */
	public DropSet(DropSet dropSet, boolean needToCopyExercise, ExercisePreview exercisePreview, ExercisePreview originExercise, boolean justSuggestedValue) {

		//region SuggestedValues
		if (dropSet.suggestedValues != null && needToCopyExercise)
			this.suggestedValues = new ExerciseValue(dropSet.suggestedValues);
		else 
			this.suggestedValues = new ExerciseValue();
		// Suggested values :
		this.suggestedValues.weight = exercisePreview.isBodyWeight ? "0" : null;
		if (!exercisePreview.isExerciseWithUnilateralNotion())
			this.suggestedValues.isUnilateral = null;
		else if (TextUtils.isEmpty(this.suggestedValues.isUnilateral))
			this.suggestedValues.isUnilateral = "0";
		if (!exercisePreview.isExerciseWithTempoNotion())
			this.suggestedValues.delay = null;
		//endregion

		if (!justSuggestedValue) {
			if (dropSet.values != null && needToCopyExercise)
				this.values = new ExerciseValue(dropSet.values);
			else 
				this.values = new ExerciseValue();
			if (!exercisePreview.isExerciseWithUnilateralNotion())
				this.values.isUnilateral = null;
			if (!exercisePreview.isExerciseWithTempoNotion())
				this.values.delay = null;

		}
			this.isAdd = dropSet.isAdd;
	}

	/**
	 * The clone has no values, a copy of the suggested values, and is always marked as added.
	 */
	public DropSet clone() {
		DropSet clone = new DropSet();
		clone.values = null;
		clone.suggestedValues = this.suggestedValues != null ? new ExerciseValue(this.suggestedValues) : null;
		clone.isAdd = true;
		return clone;
	}
	
	// Parcelable
	public DropSet(Parcel parcel) {
		// Each ExerciseValue is preceded by an int flag; 0 means it was null and nothing follows
		// for it.
		if (parcel.readInt() == 1)
			this.values = parcel.readParcelable(ExerciseValue.class.getClassLoader());
		if (parcel.readInt() == 1)
			this.suggestedValues = parcel.readParcelable(ExerciseValue.class.getClassLoader());
		this.isAdd = parcel.readByte() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (this.values != null) {
			dest.writeInt(1);
			dest.writeParcelable(this.values, flags);
		}
		else
			dest.writeInt(0);
		if (this.suggestedValues != null) {
			dest.writeInt(1);
			dest.writeParcelable(this.suggestedValues, flags);
		}
		else
			dest.writeInt(0);
		dest.writeInt((byte)(this.isAdd == true ? 1 : 0));
	}
	
	public static final Parcelable.Creator<DropSet> CREATOR = new Parcelable.Creator<DropSet>() {
	    public DropSet createFromParcel(Parcel in) {
	        return new DropSet(in);
	    }

	    public DropSet[] newArray(int size) {
	        return new DropSet[size];
	    }
	};
}
