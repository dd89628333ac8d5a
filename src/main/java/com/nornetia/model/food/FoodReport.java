/*
 * Holds three boolean flags and a free-text info string, mapped to JSON keys by SerializedName.
 */
package com.nornetia.model.food;

import com.google.gson.annotations.SerializedName;

public class FoodReport {
    @SerializedName("name")
    public boolean name;

    @SerializedName("nutrients")
    public boolean nutrients;

    @SerializedName("info")
    public String info;

    @SerializedName("search")
    public boolean search;
}
