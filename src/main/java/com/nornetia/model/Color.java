/*
 * Named colours that Gson maps from lowercase strings; each constant also stores the same string
 * for fromString lookups. getValue resolves a constant to an ARGB int from the app's colour
 * resources through the application instance.
 */
package com.nornetia.model;

import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.google.gson.annotations.SerializedName;

public enum Color {

    @SerializedName("blue")
    BLUE("blue"),
    @SerializedName("red")
    RED("red"),
    @SerializedName("orange")
    ORANGE("orange"),
    @SerializedName("green")
    GREEN("green"),
    @SerializedName("grey")
    GREY("grey"),
    @SerializedName("black")
    BLACK("black");

    private final String mDefaultStringValue;

    Color(final String defaultStringValue) {
        mDefaultStringValue = defaultStringValue;
    }

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    public int getValue() {
        // The green fallback after this switch is reached only by a constant that has no case.
        switch (this) {
            case BLUE:
                return ContextCompat.getColor(MyApplication.getInstance(), R.color.blue);
            case RED:
                return ContextCompat.getColor(MyApplication.getInstance(), R.color.red);
            case ORANGE:
                return ContextCompat.getColor(MyApplication.getInstance(), R.color.orange);
            case GREEN:
                return ContextCompat.getColor(MyApplication.getInstance(), R.color.green);
            case GREY:
                return ContextCompat.getColor(MyApplication.getInstance(), R.color.grey);
            case BLACK:
                return ContextCompat.getColor(MyApplication.getInstance(), R.color.black);
        }

        // this is DEFAULT value
        return ContextCompat.getColor(MyApplication.getInstance(), R.color.green);
    }

    /**
     * Looks up by ordinal, so the result depends on declaration order. For example, 1 gives RED,
     * and out-of-range values give null.
     */
    public static Color fromInteger(final int value) {
        for (final Color type : Color.values()) {
            if (type.ordinal() == value) {
                return type;
            }
        }

        return null;
    }

    /**
     * Case-sensitive match on the stored string; "Blue", unknown strings and null all give null.
     */
    public static Color fromString(final String value) {
        for (final Color type : Color.values()) {
            if (type.getDefaultStringValue().equals(value)) {
                return type;
            }
        }

        return null;
    }
}
