/*
 * Workout kinds with their Gson JSON names; fromInteger maps an ordinal back to its constant and
 * returns null when no constant has that ordinal.
 */
package com.nornetia.model.workout;

import com.google.gson.annotations.SerializedName;

public enum WorkoutType {

	@SerializedName("activity")
	ACTIVITY,
	@SerializedName("bodybuilding")
	BODYBUILDING,
	@SerializedName("crossfit")
	CROSSFIT,
	@SerializedName("wod")
	WOD,
	@SerializedName("vod")
	VOD,
	@SerializedName("live")
	LIVE,
	@SerializedName("tutorial")
	TUTORIAL;

	public static WorkoutType fromInteger(int i) {
		for (WorkoutType t : values()) {
			if (t.ordinal() == i) {
				return t;
			}
		}
		return null;
	}
}
