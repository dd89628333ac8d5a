/*
 * Gson request body that adds an exercise to a training by its numeric id, with set count and rest
 * time as text.
 */
package com.nornetia.model.training;

import com.google.gson.annotations.SerializedName;

public class AddTrainingExerciseRequestParams {
    @SerializedName("exercise_id")
    public long exerciseId;
    @SerializedName("number_of_sets")
    public String nbSets;
    @SerializedName("rest_time")
    public String restTime;

    public AddTrainingExerciseRequestParams() {
    }
}
