/*
 * Stores the measured or suggested values of an exercise set as strings, plus the list of formats
 * the set uses. It can be copied whole or for only its unilateral and tempo settings, filled in
 * from suggested values, and written to and read from a Parcel. formatToString joins the format
 * list with "|", the same separator ElementFormatType splits on, and the static checks look for a
 * single format inside such a joined string.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.BaseModel;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ExerciseValue extends BaseModel {
	@SerializedName("time") public String time;
	@SerializedName("remaining_time") public String remainingTime;
	@SerializedName("distance") public String distance;
	@SerializedName("energy") public String energy;
	@SerializedName("reps") public String nbReps;
	@SerializedName("weight") public String weight;
	@SerializedName("min_reps") public String minReps;
	@SerializedName("max_reps") public String maxReps;
	@SerializedName("to_failure") public String toFailure;
	@SerializedName("date") public String date;
	@SerializedName("is_meters") public String isMeters;
	@SerializedName("is_unilateral") public String isUnilateral;
	@SerializedName("tempo") public String delay;
	@SerializedName("band_id") public String bandId;
	@SerializedName("format") public ArrayList<String> format;

	public String getWeight(ExercisePreview exercisePreview) {
		return weight;
	}
	
	/**
	 * Joins formats with "|", e.g. ["reps","time"] gives "reps|time"; a null list gives an empty
	 * string.
	 */
	public String formatToString() {
		StringBuilder sb = new StringBuilder();
		if (format != null)
			for (String value : format) {
				if (sb.length() > 0)
					sb.append("|");
				sb.append(value);
			}
		return sb.toString();
	}

	public static boolean isRepsFormatSupported(String format) {
		return isSpecificFormatSupported(format, ElementFormatType.REPS.getValue());
	}

	public static boolean isDurationFormatSupported(String format) {
		return isSpecificFormatSupported(format, ElementFormatType.TIME.getValue());
	}

	/**
	 * The input first goes through StringUtils.getValueWithoutSuggestion, then is split on "|" and
	 * compared element by element. So "reps|time" supports "time" while "reps" alone does not.
	 * Empty input gives false.
	 */
	private static boolean isSpecificFormatSupported(String format, String specificFormat) {
		boolean result = false;
		format = StringUtils.getValueWithoutSuggestion(format);
		if (!TextUtils.isEmpty(format)) {
			String[] formatArray = format.split("\\|");
			for (String formatElement : formatArray)
				if (StringUtils.equals(specificFormat, formatElement)) {
					result = true;
					break;
				}
		}
		return result;
	}

	public ExerciseValue() {}
	
	public ExerciseValue(ExerciseValue origin) {
		this(origin, false);
	}
	/**
	 * With onlySpecificValues set, only the base-model part, isUnilateral and delay are copied,
	 * and every other field stays null. The format list is rebuilt so the copy can change it
	 * without touching the origin.
	 */
	public ExerciseValue(ExerciseValue origin, boolean onlySpecificValues) {
		super(origin);
		if (!onlySpecificValues) {
			this.time = origin.time;
			this.remainingTime = origin.remainingTime;
			this.distance = origin.distance;
			this.energy = origin.energy;
			this.nbReps = origin.nbReps;
			this.weight = origin.weight;
			this.minReps = origin.minReps;
			this.maxReps = origin.maxReps;
			this.toFailure = origin.toFailure;
			this.date = origin.date;
			this.isMeters = origin.isMeters;
			this.bandId = origin.bandId;
			this.format = null;
			if (origin.format != null) {
				this.format = new ArrayList<String>();
				this.format.addAll(origin.format);
			}
		}
		this.isUnilateral = origin.isUnilateral;
		this.delay = origin.delay;
	}

	/**
	 * Sets every field of this class, including a new format list, but builds the object with the
	 * no-arg constructor, so the base-model part is not copied as in the copy constructor.
	 */
	public ExerciseValue clone() {
		ExerciseValue clone = new ExerciseValue();
		clone.time = this.time;
		clone.remainingTime = this.remainingTime;
		clone.distance = this.distance;
		clone.energy = this.energy;
		clone.nbReps = this.nbReps;
		clone.weight = this.weight;
		clone.minReps = this.minReps;
		clone.maxReps = this.maxReps;
		clone.toFailure = this.toFailure;
		clone.date = this.date;
		clone.isMeters = this.isMeters;
		clone.isUnilateral = this.isUnilateral;
		clone.delay = this.delay;
		clone.bandId = this.bandId;
		clone.format = null;
		if (this.format != null) {
			clone.format = new ArrayList<String>();
			clone.format.addAll(this.format);
		}
		return clone;
	}
	
	/**
	 * Fills only fields that are null or empty, each from the origin value passed through
	 * StringUtils.getValueWithoutSuggestion. Remaining time, rep bounds, failure flag, date,
	 * unilateral, tempo and format are left alone. Origin must not be null.
	 */
	public void cloneFromSuggestedValues(ExerciseValue origin) {
		if (TextUtils.isEmpty(this.time))
			this.time = StringUtils.getValueWithoutSuggestion(origin.time);
		if (TextUtils.isEmpty(this.distance))
			this.distance = StringUtils.getValueWithoutSuggestion(origin.distance);
		if (TextUtils.isEmpty(this.energy))
			this.energy = StringUtils.getValueWithoutSuggestion(origin.energy);
		if (TextUtils.isEmpty(this.nbReps))
			this.nbReps = StringUtils.getValueWithoutSuggestion(origin.nbReps);
		if (TextUtils.isEmpty(this.weight))
			this.weight = StringUtils.getValueWithoutSuggestion(origin.weight);
		if (TextUtils.isEmpty(this.isMeters))
			this.isMeters = StringUtils.getValueWithoutSuggestion(origin.isMeters);
		if (TextUtils.isEmpty(this.bandId))
			this.bandId = StringUtils.getValueWithoutSuggestion(origin.bandId);
	}

	//Parcelable
	public ExerciseValue(Parcel parcel) {
		// Base-model fields come first, then the strings in the exact order writeToParcel emits
		// them; reordering one side shifts every later field.
		super(parcel);
		this.time = parcel.readString();
		this.remainingTime = parcel.readString();
		this.distance = parcel.readString();
		this.energy = parcel.readString();
		this.nbReps = parcel.readString();
		this.weight = parcel.readString();
		this.minReps = parcel.readString();
		this.maxReps = parcel.readString();
		this.toFailure = parcel.readString();
		this.date = parcel.readString();
		this.isMeters = parcel.readString();
		this.isUnilateral = parcel.readString();
		this.delay = parcel.readString();
		this.bandId = parcel.readString();
		// The format list is always created before readList fills it.
		this.format = new ArrayList<String>();
		 parcel.readList(this.format, String.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.time);
		dest.writeString(this.remainingTime);
		dest.writeString(this.distance);
		dest.writeString(this.energy);
		dest.writeString(this.nbReps);
		dest.writeString(this.weight);
		dest.writeString(this.minReps);
		dest.writeString(this.maxReps);
		dest.writeString(this.toFailure);
		dest.writeString(this.date);
		dest.writeString(this.isMeters);
		dest.writeString(this.isUnilateral);
		dest.writeString(this.delay);
		dest.writeString(this.bandId);
		dest.writeList(format);
	}

	public static final Parcelable.Creator<ExerciseValue> CREATOR = new Parcelable.Creator<ExerciseValue>() {
		public ExerciseValue createFromParcel(Parcel in) {
			return new ExerciseValue(in);
		}

		public ExerciseValue[] newArray(int size) {
			return new ExerciseValue[size];
		}
	};

}
