package com.nornetia.model;

import com.google.gson.annotations.SerializedName;

/**
 * State of a timer of a training (a rest, a set): waiting or running.
 */
public enum TimerState {
    /**
     * The SerializedName strings equal the default string values that fromString matches.
     */
    @SerializedName("idle")
    IDLE(0, "idle"),
    @SerializedName("in_progress")
    IN_PROGRESS(1, "in_progress");

    private final int mValue;
    private final String mDefaultStringValue;

    TimerState(int value, String defaultStringValue) {
        mValue = value;
        mDefaultStringValue = defaultStringValue;
    }

    public int getValue() {
        return mValue;
    }

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    /**
     * @return the state, or IDLE when the value is unknown
     */
    public static TimerState fromInteger(int value) {
        for (TimerState state : TimerState.values()) {
            if (state.getValue() == value) return state;
        }
        // Unlike fromString, an unknown number falls back to IDLE instead of null.
        return IDLE;
    }

    /**
     * @return the state or {@code null} if not found
     */
    public static TimerState fromString(String defaultStringValue) {
        for (TimerState state : TimerState.values()) {
            if (state.getDefaultStringValue().equals(defaultStringValue)) return state;
        }
        return null;
    }
}
