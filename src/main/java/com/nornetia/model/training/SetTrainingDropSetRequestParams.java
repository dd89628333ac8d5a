/*
 * Package-private Gson body with two integer fields, sent as the JSON keys "time" and "reps".
 */
package com.nornetia.model.training;

import com.google.gson.annotations.SerializedName;

class SetTrainingDropSetRequestParams {

    @SerializedName("time")
    public int time;

    @SerializedName("reps")
    public int nbReps;
}
