package com.nornetia.model.google;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of the Google reverse geocoding call. parse() keeps the first (most precise) result's
 * address and place id.
 */
public class Geolocation {

    @SerializedName("results")
    public ArrayList<DetailPlace.Result> results;

    public String mCompleteAddress;
    public String mId;

    public void parse() {
        // Only index 0 is read. Absent or empty results leave both fields null.
        if (results != null && !results.isEmpty()) {
            mCompleteAddress = results.get(0).formattedAddress;
            mId = results.get(0).placeId;
        }
    }
}
