/*
 * Lists the string ids of diet goals: body weight and height, weight and energy targets, prot, fat
 * and carb percentages, activity level, and each meal's energy percent. DietParams.getGoal returns
 * the DietGoal whose id equals getValue() of a constant, and saveIntoLocalPreferences reads only
 * WEIGHT and HEIGHT.
 */
package com.nornetia.model.nutrition;

public enum DietGoalType {

    WEIGHT("weight"),

    HEIGHT("height"),

    WEIGHT_GOAL("weight_goal"),

    ENERGY_GOAL("energy_goal"),

    PERCENT_PROT("percent_prot"),

    PERCENT_FAT("percent_fat"),

    PERCENT_CARB("percent_carb"),

    PHYSICAL_ACTIVITY("physical_activity_level"),

    MEAL_BREAKFAST_ENERGY("diary_meal_breakfast_energy_percent"),

    MEAL_MORNING_SNACKS_ENERGY("diary_meal_morning_snacks_energy_percent"),

    MEAL_LUNCH_ENERGY("diary_meal_lunch_energy_percent"),

    MEAL_AFTERNOON_SNACKS_ENERGY("diary_meal_afternoon_snacks_energy_percent"),

    MEAL_DINNER_ENERGY("diary_meal_dinner_energy_percent"),

    MEAL_TRAINING_ENERGY("diary_meal_training_energy_percent"),

    MEAL_PRE_TRAINING_ENERGY("diary_meal_pre_training_energy_percent"),

    MEAL_POST_TRAINING_ENERGY("diary_meal_post_training_energy_percent");

    private final String mValue;

    private DietGoalType(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
