/*
 * Gson model mapping the JSON keys reps, time and weight to strings and the key record to a
 * boolean.
 */
package com.nornetia.model.training;

import com.google.gson.annotations.SerializedName;

public class SetTrainingExerciseResult {

    @SerializedName("reps")
    public String nbReps;

    @SerializedName("time")
    public String time;

    @SerializedName("weight")
    public String weight;

    @SerializedName("record")
    public boolean record;

}
