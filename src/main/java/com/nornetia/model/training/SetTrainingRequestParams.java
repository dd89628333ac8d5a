/*
 * Gson request body for a training whose fields map to the JSON keys in their annotations; yes/no
 * values such as is_meters, is_auto_canceled and add_to_mine_workout are held as strings, not
 * booleans.
 */
package com.nornetia.model.training;

import com.nornetia.model.ContentState;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class SetTrainingRequestParams {

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("activity_type_id")
    public String activityId;

    @SerializedName("date")
    public String date;

    /**
     * Serialized through TrainingDifficulty's annotated names, so EASY is written as "easy".
     */
    @SerializedName("difficulty")
    public TrainingDifficulty difficulty;

    @SerializedName("steps")
    public String steps;

    @SerializedName("distance")
    public String distance;

    @SerializedName("is_meters")
    public String isMeters;

    @SerializedName("duration")
    public String duration;

    @SerializedName("energy")
    public String energy;

    @SerializedName("location")
    public TrainingLocation location;

    @SerializedName("is_auto_canceled")
    public String isAutoCanceled;

    @SerializedName("started_at")
    public DateTime startedAt;

    @SerializedName("datetime")
    public DateTime datetime;

    /**
     * Maps to rest_time, the same key SetTrainingPartRequestParams uses for partRestTime.
     */
    @SerializedName("rest_time")
    public String partsRestTime;

    @SerializedName("state")
    public ContentState state;

    /**
     * The JSON key add_to_mine_workout is filled from the field named isFavorite.
     */
    @SerializedName("add_to_mine_workout")
    public String isFavorite;

    @SerializedName("update_next_workouts")
    public String updateNextWorkouts;
}
