package com.nornetia.model.google;

import com.nornetia.model.DataList;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of the Google autocomplete call.
 */
public class PredictionPlacesList {

    @SerializedName("predictions")
    public ArrayList<PredictionPlace> predictions;

    /**
     * The predictions as a list to show; total is their number.
     */
    public DataList<PredictionPlace> toDataList() {
        // Absent predictions give an empty list, never null.
        return new DataList<>(predictions != null ? predictions : new ArrayList<>());
    }
}
