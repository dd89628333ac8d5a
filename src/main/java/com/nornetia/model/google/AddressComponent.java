package com.nornetia.model.google;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A part of an address as the Google Places and Geocoding services send it (a city, a country...),
 * with the types telling which part it is.
 */
public class AddressComponent {

    @SerializedName("long_name")
    public String longName;

    @SerializedName("short_name")
    public String shortName;

    @SerializedName("types")
    public ArrayList<String> types;

    /**
     * Returns false when types is absent. The match is exact and case-sensitive.
     */
    public boolean hasType(String type) {
        return types != null && types.contains(type);
    }
}
