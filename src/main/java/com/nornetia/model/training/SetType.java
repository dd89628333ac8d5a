/*
 * Enumerates the kinds of training set, each with an integer value and a JSON name, and turns them
 * into display strings by looking up the cached SetTypesDefList. fromInteger and fromString map
 * back from a value or name and return null when nothing matches. toStringArray and getValues walk
 * the constants in the same order with the same filter, so index i of one lines up with index i of
 * the other.
 */
package com.nornetia.model.training;

import com.nornetia.model.BaseEnum;
import com.nornetia.model.user.Gender;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public enum SetType implements BaseEnum {
	@SerializedName("standard")
	STANDARD(0, "standard"),
	@SerializedName("warm_up")
	WARM_UP(1, "warm_up"),
	@SerializedName("drop")
	DROP(2, "drop"),
	@SerializedName("negative")
	NEGATIVE(3, "negative"),
    @SerializedName("rest_pause")
    REST_PAUSE(4, "rest_pause"),
	ALL(255, "all"),
	UNKNOWN(Integer.MAX_VALUE, "");

	public final static int sDEFAULT = 0;

	private final int mValue;
	private final String mDefaultStringValue;
	
	SetType(int value, String defaultString) {
		this.mValue = value;
        this.mDefaultStringValue = defaultString;
	}

	@Override
	public int getValue() {
		return mValue;
	}

	@Override
	public boolean isAllValue() {
		// Only ALL, value 255, passes this check; isDefaultValue reuses it, so ALL is also the
		// single default.
		return mValue == ALL.getValue();
	}

	@Override
	public boolean isDefaultValue() {
		return isAllValue();
	}
	
	@Override
	public int getImageResId(Gender gender) {
		return -1;
	}
	
	private String getDefaultStringValue() {
        return mDefaultStringValue;
    }
	
	@Override
	public String toString() {
		// Display names come from SetTypesDefList, which yields an empty string when no definition
		// has this id.
		return SetTypesDefList.toString(this);
	}

	public String toAbbrString() {
		return SetTypesDefList.toAbbrString(this);
	}
	
	public static SetType fromInteger(int value) {
		for (SetType entry : SetType.values()) {
			if (entry.getValue() == value) {
				return entry;
			}
		}
		
		return null;
	}

	public static SetType fromString(String defaultStringValue) {
		for (SetType entry : SetType.values()) {
			if (entry.getDefaultStringValue().equals(defaultStringValue)) {
				return entry;
			}
		}

		return null;
	}

	public static ArrayList<String> toStringArray(boolean isDrop) {
		ArrayList<String> result = new ArrayList<String>();
		SetType[] distanceUnits = SetType.values();

		for (SetType distanceType : distanceUnits) {
			// Skips UNKNOWN and ALL, and skips DROP unless isDrop; with isDrop false this leaves
			// STANDARD, WARM_UP, NEGATIVE and REST_PAUSE, values 0, 1, 3 and 4.
			if (distanceType != SetType.UNKNOWN && !distanceType.isAllValue() && (isDrop || distanceType != SetType.DROP)) {
				result.add(distanceType.toString());
			}
		}

		return result;
	}
	
	public static ArrayList<Integer> getValues(boolean isDrop) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		SetType[] distanceUnits = SetType.values();

		for (SetType distanceType : distanceUnits) {
			if (distanceType != SetType.UNKNOWN && !distanceType.isAllValue() && (isDrop || distanceType != SetType.DROP)) {
				result.add(distanceType.getValue());
			}
		}

		return result;
	}
}
