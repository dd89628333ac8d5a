/*
 * Gson request body for one set: actual values (reps, weight, time, tempo, distance, band and
 * more) sit next to suggested_* counterparts, all held as strings except the set type.
 */
package com.nornetia.model.training;

import com.google.gson.annotations.SerializedName;

public class SetTrainingSetRequestParams {

    /**
     * Written with SetType's annotated names under set_type_id, so DROP goes out as "drop"; ALL
     * and UNKNOWN carry no annotation and fall back to Gson's default of the constant name.
     */
    @SerializedName("set_type_id")
    public SetType setType;

    @SerializedName("apply_all")
    public String applyAll;

    @SerializedName("reps")
    public String nbReps;

    @SerializedName("weight")
    public String weight;

    @SerializedName("time")
    public String time;

    /**
     * Field named delay, JSON key tempo; suggestedDelay likewise maps to suggested_tempo.
     */
    @SerializedName("tempo")
    public String delay;

    @SerializedName("distance")
    public String distance;

    @SerializedName("band_id")
    public String bandId;

    @SerializedName("is_meters")
    public String isMeters;

    @SerializedName("is_unilateral")
    public String isUnilateral;

    @SerializedName("energy")
    public String energy;

    @SerializedName("rest_time")
    public String restTime;

    @SerializedName("notes")
    public String notes;

    @SerializedName("suggested_reps")
    public String suggestedNbReps;

    @SerializedName("suggested_weight")
    public String suggestedWeight;

    @SerializedName("suggested_time")
    public String suggestedTime;

    @SerializedName("suggested_tempo")
    public String suggestedDelay;

    @SerializedName("suggested_distance")
    public String suggestedDistance;

    @SerializedName("suggested_is_meters")
    public String suggestedIsMeters;

    @SerializedName("suggested_is_unilateral")
    public String suggestedIsUnilateral;

    @SerializedName("suggested_energy")
    public String suggestedEnergy;

    @SerializedName("suggested_band_id")
    public String suggestedBandId;
}
