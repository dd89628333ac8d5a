/*
 * Gives the two setup themes, which Gson reads from the JSON strings "light" and "dark", and maps
 * an integer to a theme by its position in the declaration.
 */
package com.nornetia.model.setup;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a remote setup theme
 */
public enum RemoteTheme {
    @SerializedName("light")
    LIGHT,
    @SerializedName("dark")
    DARK;

    /**
     * Matches on ordinal, so 0 gives LIGHT, 1 gives DARK and any other value, negative ones
     * included, gives null.
     */
    public static RemoteTheme fromInteger(int value) {
        for (RemoteTheme theme : RemoteTheme.values()) {
            if (theme.ordinal() == value) {
                return theme;
            }
        }
        return null;
    }
}
