package com.nornetia.model.nutrition;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the diet settings update: the diary display settings and the goals. A field left null
 * is not sent, so the server keeps its value.
 */
public class SetDietParamsRequest {

    /**
     * Both groups start as empty objects, so callers set fields without null checks. An untouched
     * group is still sent, as an empty object.
     */
    @SerializedName("diary")
    public Diary diary = new Diary();

    @SerializedName("goals")
    public Goals goals = new Goals();

    /**
     * Diary settings, keyed as DietDiaryType; values are "true" or "false".
     */
    public static class Diary {
        /**
         * These are strings rather than booleans, so an unset field stays null and Gson leaves it
         * out. A primitive boolean would always send false.
         */
        @SerializedName("diary_display_pcf")
        public String displayPcf;
        @SerializedName("diary_display_breakfast")
        public String displayBreakfast;
        @SerializedName("diary_display_morning_snacks")
        public String displayMorningSnacks;
        @SerializedName("diary_display_lunch")
        public String displayLunch;
        @SerializedName("diary_display_afternoon_snacks")
        public String displayAfternoonSnacks;
        @SerializedName("diary_display_dinner")
        public String displayDinner;
        @SerializedName("diary_display_training")
        public String displayTraining;
        @SerializedName("diary_display_pre_training")
        public String displayPreTraining;
        @SerializedName("diary_display_post_training")
        public String displayPostTraining;
    }

    /**
     * Goals, keyed as DietGoalType.
     */
    public static class Goals {
        /**
         * These are strings so that an unset goal stays null and is omitted, rather than sending a
         * zero.
         */
        @SerializedName("weight")
        public String weight;
        @SerializedName("height")
        public String height;
    }
}
