/*
 * Names each kind of exercise value with a fixed integer code and the JSON name Gson uses for it;
 * UNKNOWN uses the largest int and an empty name.
 */
package com.nornetia.model.training;

import com.google.gson.annotations.SerializedName;

public enum ElementValueType {
	//EXERCISE VALUES
	@SerializedName("time")
	TIME(0, "time"),
	@SerializedName("distance")
	DISTANCE(1, "distance"),
	@SerializedName("energy")
	ENERGY(2, "energy"),
	@SerializedName("reps")
	REPS(3, "reps"),
	@SerializedName("weight")
	WEIGHT(4, "weight"),
	@SerializedName("is_unilateral")
	IS_UNILATERAL(5, "is_unilateral"),
	@SerializedName("tempo")
	TEMPO(6, "tempo"),
	@SerializedName("band")
	BAND(7, "band"), 
	
	UNKNOWN(Integer.MAX_VALUE, "")
	;

	private final int mValue;
	private final String mDefaultStringValue;

	private ElementValueType(int value, String defaultStringValue) {
		mValue = value;
		mDefaultStringValue = defaultStringValue;
	}

	public int getValue() {
		return mValue;
	}

	public String getDefaultStringValue() {
		return mDefaultStringValue;
	}
	
	/**
	 * Linear scan by code; returns null, not UNKNOWN, when no constant matches.
	 */
	public static ElementValueType fromInteger(int value){
		for (ElementValueType e : ElementValueType.values()) {
			if (e.getValue() == value) return e;
		}
		return null;
	}
	
	/**
	 * Matches the default string exactly; returns null for null or unmatched input.
	 */
	public static ElementValueType fromString(String string){
		for (ElementValueType e : ElementValueType.values()) {
			if (e.getDefaultStringValue().equals(string)) return e;
		}
		return null;
	}
}
