/*
 * Lists the kinds of score a training part can record, each with a wire string that is also its
 * JSON name and an integer code. Constants act as tags in CustomTagGroup, showing a localized
 * label and reporting no custom colors or checked state. Static helpers look types up by code or
 * by string and build parallel lists of labels and codes in one fixed order.
 */
package com.nornetia.model.training;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.ui.widget.CustomTagGroup;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public enum TrainingPartScoreType implements CustomTagGroup.Tag {
	/**
	 * Each JSON name equals the string passed to the constructor, so JSON and fromString use the
	 * same keys.
	 */
	@SerializedName("time")
	TIME("time", 0), @SerializedName("rounds_reps")
	ROUNDS_REPS("rounds_reps", 1), @SerializedName("reps")
	REPS("reps", 2), @SerializedName("weight")
	WEIGHT("weight", 3), @SerializedName("energy")
	ENERGY("energy", 4), @SerializedName("distance")
	DISTANCE("distance", 5), @SerializedName("time_desc")
	TIME_DESC("time_desc", 6);
	/**
	 * Integer code used by getValue and fromInteger.
	 */
	private final int mValue;
	private final String mDefaultStringValue;

	@Override
	public String getText() {
		// The tag shows the localized label from toString().
		return toString();
	}

	//@formatter:off
	@Override
	public int getCustomTextColor() {
		// All four color getters return the same Integer.MAX_VALUE constant.
		return Integer.MAX_VALUE;
	}

	@Override
	public int getCustomPressedTextColor() {
		return Integer.MAX_VALUE;
	}

	@Override
	public int getCustomPressedBackgroundColor() {
		return Integer.MAX_VALUE;
	}

	@Override
	public int getCustomBackgroundColor() {
		return Integer.MAX_VALUE;
	}
	//@formatter:on


	private TrainingPartScoreType(String defaultStringValue, int value) {
		mValue = value;
		mDefaultStringValue = defaultStringValue;
	}


	@Override
	public String toString() {
		// Every constant has its own case, so none of the seven reaches the trailing empty string.
		switch (this) {
		case TIME:
			return MyApplication.getInstance().getResources()
					.getString(R.string.training_score_time);
		case TIME_DESC:
			return MyApplication.getInstance().getResources()
					.getString(R.string.training_score_time_desc);
		case ROUNDS_REPS:
			return MyApplication.getInstance().getResources()
					.getString(R.string.training_score_rounds_reps);
		case REPS:
			return MyApplication.getInstance().getResources()
					.getString(R.string.training_score_reps);
		case WEIGHT:
			return MyApplication.getInstance().getResources()
					.getString(R.string.training_score_weight);
		case ENERGY:
			return MyApplication.getInstance().getResources()
					.getString(R.string.training_score_energy);
		case DISTANCE:
			return MyApplication.getInstance().getResources()
					.getString(R.string.training_score_distance);
		}

		return "";
	}

	public int getValue() {
		return mValue;
	}

	private String getDefaultStringValue() {
		return mDefaultStringValue;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public void checked(boolean isChecked) {
	}

	/**
	 * Returns the constant with the given code, e.g. 6 gives TIME_DESC, or null for an unknown
	 * code.
	 */
	public static TrainingPartScoreType fromInteger(int value) {
		for (TrainingPartScoreType type : values()) {
			if (type.getValue() == value) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Matches the wire string exactly and case-sensitively, e.g. "rounds_reps" gives ROUNDS_REPS;
	 * null or an unknown string gives null.
	 */
	public static TrainingPartScoreType fromString(String value) {
		for (TrainingPartScoreType type : values()) {
			if (type.getDefaultStringValue().equals(value)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * The order here differs from declaration order, and getValues uses the same order, so index i
	 * in both lists refers to one type; e.g. index 4 is the ROUNDS_REPS label and code 1.
	 */
	public static ArrayList<String> toStringArray() {
		ArrayList<String> values = new ArrayList<String>();
		values.add(TrainingPartScoreType.TIME.toString());
		values.add(TrainingPartScoreType.TIME_DESC.toString());
		values.add(TrainingPartScoreType.REPS.toString());
		values.add(TrainingPartScoreType.WEIGHT.toString());
		values.add(TrainingPartScoreType.ROUNDS_REPS.toString());
		values.add(TrainingPartScoreType.ENERGY.toString());
		values.add(TrainingPartScoreType.DISTANCE.toString());
		return values;
	}

	public static ArrayList<Integer> getValues() {
		ArrayList<Integer> values = new ArrayList<Integer>();
		values.add(TrainingPartScoreType.TIME.getValue());
		values.add(TrainingPartScoreType.TIME_DESC.getValue());
		values.add(TrainingPartScoreType.REPS.getValue());
		values.add(TrainingPartScoreType.WEIGHT.getValue());
		values.add(TrainingPartScoreType.ROUNDS_REPS.getValue());
		values.add(TrainingPartScoreType.ENERGY.getValue());
		values.add(TrainingPartScoreType.DISTANCE.getValue());
		return values;
	}

}
