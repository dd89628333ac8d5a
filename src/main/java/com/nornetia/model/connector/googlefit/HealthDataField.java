/*
 * One named field of a health data point, with its metadata, title, notes and string value. Gson
 * maps each from the matching JSON key, and the class is serializable.
 */
package com.nornetia.model.connector.googlefit;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HealthDataField  implements Serializable {

    @SerializedName("name")
    public String name;

    @SerializedName("metadata")
    public HealthMetaData metadata;

    @SerializedName("title")
    public String title;

    @SerializedName("notes")
    public String notes;

    @SerializedName("value")
    public String value;

}
