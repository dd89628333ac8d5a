/*
 * Gson request body for adding an elastic band, carrying its temporary id, name, description,
 * integer color and weight as text.
 */
package com.nornetia.model.training;

import com.google.gson.annotations.SerializedName;

public class AddElasticBandRequestParams {
    @SerializedName("temp_id")
    public String tempId;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    @SerializedName("color")
    public int color;
    @SerializedName("weight")
    public String weight;

    public AddElasticBandRequestParams() {
    }
}
