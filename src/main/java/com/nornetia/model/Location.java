/*
 * Longitude and latitude pair that Gson maps from lng and lat and that can travel through a Parcel
 * or Java serialization. It can be built from a Parcel, copied from another instance, or taken
 * from an Android platform location.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/*
 * Location coordinates
 */
public class Location implements Parcelable, Serializable {

    @SerializedName("lng")
    @Expose
    public double   lng;
    @SerializedName("lat")
    @Expose
    public double   lat;

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    /**
     * Reads longitude before latitude, matching writeToParcel; both methods must keep the same
     * order.
     */
    public Location(Parcel in) {

        lng = in.readDouble();
        lat = in.readDouble();
    }

    public Location() {

    }

    public Location(Location location) {

        lng      = location.lng;
        lat      = location.lat;
    }

    /**
     * Copies the coordinates of an Android location fix into this model.
     */
    public Location(android.location.Location location) {

        lng      = location.getLongitude();
        lat      = location.getLatitude();
    }

    @Override
    public boolean equals(Object obj) {
        // Coordinates are compared with exact double equality, so values that differ in the last
        // bit count as different; a null argument gives false.
        Location location = (Location)obj;

        if(location == null) {
            return false;
        }

        if (lng != location.lng)
            return false;
        if (lat != location.lat)
            return false;

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(lng);
        out.writeDouble(lat);
    }
}
