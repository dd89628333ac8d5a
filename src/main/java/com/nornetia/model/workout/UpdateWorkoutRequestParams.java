/*
 * Holds a workout's new name, which Gson serializes under the "name" key.
 */
package com.nornetia.model.workout;

import com.google.gson.annotations.SerializedName;

public class UpdateWorkoutRequestParams {

	@SerializedName("name")
	public String name;

}
