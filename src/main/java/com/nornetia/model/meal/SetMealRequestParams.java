/*
 * Gson-mapped parameters holding a meal name and its food entries. mealType has no SerializedName,
 * so Gson uses the field name as its key unless a naming policy is set.
 */
package com.nornetia.model.meal;

import com.nornetia.model.food.SetFoodMealRequestParams;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SetMealRequestParams implements Serializable
{
	@SerializedName("name")
	public String name;
	
	@SerializedName("foods")
	public ArrayList<SetFoodMealRequestParams> foods;
	
	public MealType mealType;
}
