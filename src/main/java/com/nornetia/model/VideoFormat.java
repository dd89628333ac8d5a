/*
 * Lists the video formats that Gson maps from the JSON strings "720p", "sd" and "link". Each
 * format is paired with an integer code that is used when the format goes into a Parcel.
 */
package com.nornetia.model;

import com.google.gson.annotations.SerializedName;

public enum VideoFormat {
    @SerializedName("720p")
    P720(0, "720p"),

    @SerializedName("sd")
    SD(1, "sd"),

    @SerializedName("link")
    LINK(2, "link");

    private final int mValue;
    public int getValue(){ return mValue; }

    private final String mDefaultStringValue;

    VideoFormat(int value, String defaultStringValue) {
        this.mValue = value;
        this.mDefaultStringValue = defaultStringValue;
    }

    /**
     * Linear search by code. An unknown code returns null, which the Parcel reader then stores as
     * the format.
     */
    public static VideoFormat fromInteger(int value) {
        for (VideoFormat videoFormat : values()) {
            if (videoFormat.getValue() == value) {
                return videoFormat;
            }
        }
        return null;
    }
}
