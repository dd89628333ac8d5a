/*
 * Defines the kinds of bodybuilding exercise grouping, each carrying a label string resource and a
 * format resource that takes a station count. Text is resolved through the application singleton's
 * resources when requested. CIRCUIT_TRAINING_WITH_REPETITION has no station format (-1) and no
 * plain label from toString(), so callers format it with circuitWithRepetitionToString instead.
 */
package com.nornetia.model.training;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.BaseEnum;
import com.nornetia.model.user.Gender;

public enum TrainingPartBodybuildingType implements BaseEnum {
	SUPERSET(R.string.superset, R.string.training_superset_num),
	TRISET(R.string.triset, R.string.training_triset_num),
	CIRCUIT_TRAINING(R.string.circuit_training, R.string.training_circuit_training_num),
	CIRCUIT_TRAINING_WITH_REPETITION(R.string.circuit_training_with_repetition, -1)
	;

	/**
	 * String resource for the label; for CIRCUIT_TRAINING_WITH_REPETITION it is used as a format
	 * filled with a repetition count and a plural word.
	 */
	private final int mDefaultResId;
	/**
	 * Format resource taking the number of stations, or -1 when the type has none.
	 */
	private final int mSetInfoDefaultResId;

	private TrainingPartBodybuildingType(int defaultResId, int setInfoDefaultResId) {
		mDefaultResId = defaultResId;
		mSetInfoDefaultResId = setInfoDefaultResId;
	}

	@Override
	public boolean isDefaultValue() {
		// Delegates to isAllValue, so it is false for every constant.
		return isAllValue();
	}

	@Override
	public int getValue() {
		return -1;
	}

	@Override
	public int getImageResId(Gender gender) {
		return -1;
	}

	@Override
	public boolean isAllValue() {
		return false;
	}

	@Override
	public String toString() {
		// CIRCUIT_TRAINING_WITH_REPETITION breaks out and returns null, because its label needs
		// arguments supplied through circuitWithRepetitionToString.
		switch (this) {
		case SUPERSET:
			return MyApplication.getInstance().getResources()
					.getString(mDefaultResId);
		case TRISET:
			return MyApplication.getInstance().getResources()
					.getString(mDefaultResId);
		case CIRCUIT_TRAINING:
			return MyApplication.getInstance().getResources()
					.getString(mDefaultResId);
		case CIRCUIT_TRAINING_WITH_REPETITION:
			break;
		default:
			break;
		}

		return null;
	}

	public String toString(int numberOfStations) {
		// With the -1 marker no format exists, so the result is an empty string rather than a
		// resource lookup.
		if (mSetInfoDefaultResId != -1) {
			return MyApplication.getInstance().getResources()
					.getString(mSetInfoDefaultResId, numberOfStations);
		}

		return "";
	}

	/**
	 * Fills the label format with the count and the plural form chosen for that count, e.g.
	 * repetition 3 supplies 3 and the circuit_training_tours quantity string for 3.
	 */
	public String circuitWithRepetitionToString(int repetition) {
		return MyApplication
				.getInstance()
				.getResources()
				.getString(
						mDefaultResId,
						repetition,
						MyApplication
								.getInstance()
								.getResources()
								.getQuantityString(R.plurals.circuit_training_tours,
										repetition));
	}

	/**
	 * Scans in declaration order; since getValue returns -1 for every constant, -1 yields SUPERSET
	 * and any other value yields null.
	 */
	public static TrainingPartBodybuildingType fromInteger(int value) {
		for (TrainingPartBodybuildingType type : values()) {
			if (type.getValue() == value) {
				return type;
			}
		}
		return null;
	}

}
