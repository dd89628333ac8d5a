/*
 * Gson request body for a training part, also Serializable, whose fields map one by one to the
 * snake_case JSON keys in their annotations. Every field starts out null, so only what a caller
 * assigns holds a value.
 */
package com.nornetia.model.training;

import com.nornetia.model.ContentState;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class SetTrainingPartRequestParams implements Serializable {

    @SerializedName("name")
    public String name = null;

    @SerializedName("description")
    public String description = null;

    @SerializedName("tips")
    public String tips = null;

    @SerializedName("state")
    public ContentState state = null;

    @SerializedName("duration")
    public String duration = null;

    /**
     * These set fields are private, final and initialized to null, so no Java code can assign them
     * after construction and every instance built by a constructor holds null in them.
     */
    @SerializedName("rest_timers")
    private final String restTimers = null;

    @SerializedName("total_sets")
    private final String totalSets = null;

    @SerializedName("reps")
    private final String nbReps =  null;

    @SerializedName("suggested_reps")
    private final String suggestedNbReps = null;

    @SerializedName("weight")
    private final String weight = null;

    @SerializedName("suggested_weight")
    private final String suggestedWeight = null;

    @SerializedName("time")
    private final String time = null;

    @SerializedName("suggested_time")
    private final String suggestedTime = null;

    /**
     * Joda DateTime value; its JSON form depends on how the Gson instance in use handles DateTime.
     */
    @SerializedName("started_at")
    public DateTime startedAt = null;

    @SerializedName("workout_template_id")
    public String workoutTemplateId;

    @SerializedName("rest_time")
    public String partRestTime = null;

    @SerializedName("default_variation_id")
    public String defaultVariationId = null;

    @SerializedName("score_types")
    public ArrayList<TrainingPartScoreType> scoreTypes = null;

    @SerializedName("timer")
    public TrainingPartTimer timer = null;

    @SerializedName("score")
    public TrainingPartScore score = null;
}
