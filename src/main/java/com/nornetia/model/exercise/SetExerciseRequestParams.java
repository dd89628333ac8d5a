/*
 * Carries an exercise's data as flat public fields that Gson maps to the snake_case keys named in
 * the annotations, and as a Serializable it can also go through Java serialization. Muscles go as
 * string lists, equipment as integer tags, and the tension and movement types as plain strings.
 */
package com.nornetia.model.exercise;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SetExerciseRequestParams implements Serializable {

    /**
     * Static constants, so Gson skips them by default and they never appear in the JSON.
     */
    public static final String ATHLETE_TYPE = "athlete";
    public static final String COACH_TYPE = "coach";
    
    @SerializedName("image_filename_male")
    public String maleImage;
    @SerializedName("image_filename_female")
    public String femaleImage;
    @SerializedName("video_male")
    public String maleVideo;
    @SerializedName("video_female")
    public String femaleVideo;
    @SerializedName("level")
    public String level;
    @SerializedName("name")
    public String name;
    @SerializedName("setup")
    public String setup;
    @SerializedName("type")
    public String type;

    /**
     * Under Gson's default settings a null list is left out of the output rather than sent as an
     * empty array.
     */
    @SerializedName("secondary_muscles")
    public ArrayList<String> secondaryMuscles;

    @SerializedName("primary_muscles")
    public ArrayList<String> primaryMuscles;

    @SerializedName("equipment_tags")
    public ArrayList<Integer> equipmentTags;

    @SerializedName("coach_id")
    public String coachId;

    @SerializedName("club_id")
    public String clubId;

    @SerializedName("tension_type")
    public String tensionType;

    @SerializedName("movement_type")
    public String movementType;

    /**
     * These flags are primitives, so an unset flag is still sent as false rather than left out.
     */
    @SerializedName("is_body_weight")
    public boolean isBodyWeight;
    @SerializedName("is_bodybuilding")
    public boolean isBodybuilding;
    @SerializedName("is_crossfit")
    public boolean isCrossfit;
    @SerializedName("is_cardio")
    public boolean isCardio;
    @SerializedName("is_dumbbell")
    public boolean isDumbbell;
    @SerializedName("is_double_weight")
    public boolean isDoubleWeight;
    @SerializedName("is_unilateral")
    public boolean isUnilateral;
    @SerializedName("is_ems")
    public boolean isEms;
    @SerializedName("is_mental_preparation")
    public boolean isMentalPreparation;
    @SerializedName("is_stretching")
    public boolean isStretching;
}
