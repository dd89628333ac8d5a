/*
 * A Gson-mapped request that places a meal on a diary date, with a meal type and a serving count
 * sent as text.
 */
package com.nornetia.model.meal;

import com.google.gson.annotations.SerializedName;

public class SetMealDiaryRequestParams
{
	@SerializedName("meal_id")
	public String mealId;

	@SerializedName("number_of_servings")
	public String nbOfServings;
	
	@SerializedName("meal_type")
	public MealType mealType;

	@SerializedName("date")
	public String date;
}
