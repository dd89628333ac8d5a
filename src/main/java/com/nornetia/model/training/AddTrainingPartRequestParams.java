/*
 * Gson request body for adding a training part, carrying its type, name and temporary id as
 * strings.
 */
package com.nornetia.model.training;

import com.google.gson.annotations.SerializedName;

public class AddTrainingPartRequestParams {
    @SerializedName("type")
    public String type;
    @SerializedName("name")
    public String name;
    @SerializedName("temp_id")
    public String tempId;

    public AddTrainingPartRequestParams() {
    }
}
