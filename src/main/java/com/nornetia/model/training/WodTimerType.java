/*
 * Kinds of WOD timer, each with an integer code used in parcels and a string key used for lookups.
 * Display text does not live in the enum; it is looked up in the cached server definitions.
 */
package com.nornetia.model.training;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of timer of a WOD part. The names and descriptions come from the definitions the server
 * sends (WodTimerTypesDefList).
 */
public enum WodTimerType {
	/**
	 * Gson maps each JSON key to its constant, and each key here equals the default string value
	 * given beside it.
	 */
	@SerializedName("nothing")
	NOTHING(0, "nothing"),
	@SerializedName("for_time")
	FOR_TIME(1, "for_time"),
	@SerializedName("amrap")
	AMRAP(2, "amrap"),
	@SerializedName("emom")
	EMOM(3, "emom"),
	@SerializedName("tabata")
	TABATA(4, "tabata");

	private final int mValue;
	private final String mDefaultStringValue;

	WodTimerType(int value, String defaultStringValue) {
		mValue = value;
		mDefaultStringValue = defaultStringValue;
	}

	public int getValue() {
		return mValue;
	}

	public String getDefaultStringValue() {
		return mDefaultStringValue;
	}

	@Override
	public String toString() {
		// Uses the cached definitions, so it returns an empty string when no definition matches or
		// the name is null. The first call may load the cache from file.
		return WodTimerTypesDefList.toString(this);
	}

	public String getDescription() {
		return WodTimerTypesDefList.getDescription(this);
	}

	/**
	 * Linear scan; an unknown code such as 7 gives null.
	 */
	public static WodTimerType fromInteger(int value) {
		for (WodTimerType entry : WodTimerType.values()) {
			if (entry.getValue() == value) {
				return entry;
			}
		}
		return null;
	}

	public static WodTimerType fromString(String defaultStringValue) {
		for (WodTimerType entry : WodTimerType.values()) {
			// equals is called on the constant's value, so a null argument finds no match and
			// returns null.
			if (entry.getDefaultStringValue().equals(defaultStringValue)) {
				return entry;
			}
		}
		return null;
	}
}
