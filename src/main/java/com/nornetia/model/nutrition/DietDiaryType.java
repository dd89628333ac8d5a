/*
 * Lists the string ids of diary settings. DietParams.getDiary returns the DietDiary whose id
 * equals getValue() of a constant. The ids cover per-meal food suggestion entries, display entries
 * for each meal and for PCF, a burned-energy entry and default-meal entries. Of these,
 * saveIntoLocalPreferences reads only the DISPLAY_ ones.
 */
package com.nornetia.model.nutrition;

public enum DietDiaryType {

    SUGGEST_FOOD("diary_suggest_foods"),

    SUGGEST_FOOD_BREAKFAST("diary_suggest_foods_breakfast"),

    SUGGEST_FOOD_MORNING_SNACKS("diary_suggest_foods_morning_snacks"),

    SUGGEST_FOOD_LUNCH("diary_suggest_foods_lunch"),

    SUGGEST_FOOD_AFTERNOON_SNACKS("diary_suggest_foods_afternoon_snacks"),

    SUGGEST_FOOD_DINNER("diary_suggest_foods_dinner"),

    SUGGEST_FOOD_TRAINING("diary_suggest_foods_training"),

    SUGGEST_FOOD_PRE_TRAINING("diary_suggest_foods_pre_training"),

    SUGGEST_FOOD_POST_TRAINING("diary_suggest_foods_post_training"),

    DISPLAY_PCF("diary_display_pcf"),

    ADD_BURNED_ENERGY("diary_add_burned_energy_percent"),

    DISPLAY_BREAKFAST("diary_display_breakfast"),

    DISPLAY_MORNING_SNACKS("diary_display_morning_snacks"),

    DISPLAY_LUNCH("diary_display_lunch"),

    DISPLAY_AFTERNOON_SNACKS("diary_display_afternoon_snacks"),

    DISPLAY_DINNER("diary_display_dinner"),

    DISPLAY_TRAINING("diary_display_training"),

    DISPLAY_PRE_TRAINING("diary_display_pre_training"),

    DISPLAY_POST_TRAINING("diary_display_post_training"),

    DEFAULT_MEAL_BREAKFAST("diary_default_meal_breakfast"),

    DEFAULT_MEAL_MORNING_SNACKS("diary_default_meal_morning_snacks"),

    DEFAULT_MEAL_LUNCH("diary_default_meal_lunch"),

    DEFAULT_MEAL_AFTERNOON_SNACKS("diary_default_meal_afternoon_snacks"),

    DEFAULT_MEAL_DINNER("diary_default_meal_dinner"),

    DEFAULT_MEAL_TRAINING("diary_default_meal_training"),

    DEFAULT_MEAL_PRE_TRAINING("diary_default_meal_pre_training"),

    DEFAULT_MEAL_POST_TRAINING("diary_default_meal_post_training");

    /**
     * This is the id compared against DietDiary.id with String.equals, so it must match the JSON
     * id character for character, including case.
     */
    private final String mValue;

    private DietDiaryType(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
