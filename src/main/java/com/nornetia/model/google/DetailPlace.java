package com.nornetia.model.google;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Answer of the Google place details call. parse() fills the city, country code and coordinates
 * from the result.
 */
public class DetailPlace {

    /**
     * Stays null when the body has no "result", and then parse() leaves every field unset.
     */
    @SerializedName("result")
    public Result result;

    public String mCity;
    public String mCountryCode;
    public double mLat;
    public double mLng;

    /**
     * The city is the "locality" part of the address; the country code is the short name of the
     * "country" part, lower-cased as the app stores it.
     */
    public void parse() {
        // Without a result the city and country code stay null and mLat and mLng stay 0.0.
        if (result == null) {
            return;
        }
        if (result.addressComponents != null) {
            // When several components match, the last one wins. A component typed both "locality"
            // and "country" only sets the city.
            for (AddressComponent component : result.addressComponents) {
                if (component.hasType("locality")) {
                    mCity = component.longName;
                } else if (component.hasType("country") && component.shortName != null) {
                    // Locale.ROOT keeps the lower-casing the same whatever the device language is.
                    mCountryCode = component.shortName.toLowerCase(Locale.ROOT);
                }
            }
        }
        // Without a location the coordinates stay 0.0, the same values as a real point at 0,0.
        if (result.geometry != null && result.geometry.location != null) {
            mLat = result.geometry.location.lat;
            mLng = result.geometry.location.lng;
        }
    }

    public static class Result {
        @SerializedName("place_id")
        public String placeId;

        @SerializedName("formatted_address")
        public String formattedAddress;

        @SerializedName("address_components")
        public ArrayList<AddressComponent> addressComponents;

        @SerializedName("geometry")
        public Geometry geometry;
    }

    public static class Geometry {
        @SerializedName("location")
        public LatLng location;
    }

    public static class LatLng {
        @SerializedName("lat")
        public double lat;

        @SerializedName("lng")
        public double lng;
    }
}
