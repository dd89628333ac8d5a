package com.nornetia.model.google;

import com.google.gson.annotations.SerializedName;

/**
 * A place proposed by the Google autocomplete call: its text and place id.
 */
public class PredictionPlace {

    @SerializedName("description")
    public String description;

    /**
     * Read from the same "place_id" key as DetailPlace.Result.placeId.
     */
    @SerializedName("place_id")
    public String placeId;
}
