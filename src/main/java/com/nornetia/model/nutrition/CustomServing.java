/*
 * Serializable custom serving with a display name, a quantity kept as text from the qty key, and a
 * unit.
 */
package com.nornetia.model.nutrition;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomServing implements Serializable {
    @SerializedName("name")
    public String name;
    @SerializedName("qty")
    public String quantity;
    @SerializedName("unit")
    public String unit;
}
