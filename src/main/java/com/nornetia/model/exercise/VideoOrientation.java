/*
 * Maps video orientations, which Gson reads as "portrait" or "landscape", from ordinals: 0 gives
 * PORTRAIT, 1 gives LANDSCAPE and any other value gives null.
 */
package com.nornetia.model.exercise;

import com.google.gson.annotations.SerializedName;

public enum VideoOrientation {
    @SerializedName("portrait")
    PORTRAIT,
    @SerializedName("landscape")
    LANDSCAPE;

    public static VideoOrientation fromInteger(int value) {
        for(VideoOrientation v : VideoOrientation.values()) {
            if(v.ordinal() == value) {
                return v;
            }
        }
        return null;
    }
}
