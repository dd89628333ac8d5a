/*
 * Enumerates seven training difficulty levels with integer values 0 to 6 and JSON names from their
 * annotations. toString gives the localized label from the app's string resources, fromInteger
 * maps a value back and returns null outside the range, and the array helpers list labels and
 * values in declaration order so their indices line up.
 */
package com.nornetia.model.training;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.BaseEnum;
import com.nornetia.model.user.Gender;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public enum TrainingDifficulty implements BaseEnum {
    @SerializedName("extremely_easy")
    EXTREMELY_EASY(0, "extremely_easy"),
    @SerializedName("very_easy")
    VERY_EASY(1, "very_easy"),
    @SerializedName("easy")
    EASY(2, "easy"),
    @SerializedName("average")
    AVERAGE(3, "average"),
    @SerializedName("important")
    IMPORTANT(4, "important"),
    @SerializedName("rather_difficult")
    RATHER_DIFFICULT(5, "rather_difficult"),
    @SerializedName("impossible")
    IMPOSSIBLE(6, "impossible");

	private final int mValue;
	private final String mDefaultStringValue;

	TrainingDifficulty(int value, String defaultString) {
		this.mValue = value;
        this.mDefaultStringValue = defaultString;
	}
	
	@Override
	public int getValue() {
		return mValue;
	}

	@Override
	public boolean isAllValue() {
        return false;
	}

	@Override
	public boolean isDefaultValue() {
		// EASY is the only default; isAllValue is false for every level.
		return this == getDefaultValue();
	}
	
	@Override
	public int getImageResId(Gender gender) {
		return -1;
	}
	
	public String getDefaultStringValue() {
        return mDefaultStringValue;
    }
	
	@Override
	public String toString() {
		// Reads through MyApplication.getInstance(), so labels follow the app's current resources
		// and need the application instance to exist.
		String result;

		switch (this) {
			case EXTREMELY_EASY :
				result = MyApplication.getInstance().getString(R.string.difficulty_extremely_easy);
			break;

			case VERY_EASY :
				result = MyApplication.getInstance().getString(R.string.difficulty_very_easy);
			break;

			case EASY :
				result = MyApplication.getInstance().getString(R.string.difficulty_easy);
			break;

			case AVERAGE :
				result = MyApplication.getInstance().getString(R.string.difficulty_average);
			break;

			case IMPORTANT :
				result = MyApplication.getInstance().getString(R.string.difficulty_important);
			break;

			case RATHER_DIFFICULT :
				result = MyApplication.getInstance().getString(R.string.difficulty_rather_difficult);
			break;

			case IMPOSSIBLE :
				result = MyApplication.getInstance().getString(R.string.difficulty_impossible);
			break;

			default :
				result = null;
		}
		
		return result;
	}
	
	public static int getMaxValue() {
		// Returns the number of constants, 7.
		return TrainingDifficulty.values().length;
	}

    public static int getMinValue() {
        return 1;
    }
	
	/**
	 * Linear scan; for example 3 gives AVERAGE and 7 gives null.
	 */
	public static TrainingDifficulty fromInteger(int value) {
		for (TrainingDifficulty entry : TrainingDifficulty.values()) {
			if (entry.getValue() == value) {
				return entry;
			}
		}
		
		return null;
	}

	private static TrainingDifficulty getDefaultValue() {
        return EASY;
    }
	
	/**
	 * Labels come out in declaration order, EXTREMELY_EASY first, so index i here matches index i
	 * of getValues.
	 */
	public static ArrayList<String> toStringArray() {
		ArrayList<String> result = new ArrayList<String>();
		TrainingDifficulty[] difficulties = TrainingDifficulty.values();
		
		for (TrainingDifficulty difficulty : difficulties) {
			result.add(difficulty.toString());
		}

		return result;
	}
	
	public static ArrayList<Integer> getValues() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		TrainingDifficulty[] difficulties = TrainingDifficulty.values();
		
		for (TrainingDifficulty difficulty : difficulties) {
			result.add(difficulty.getValue());
		}
		
		return result;
	}
}
