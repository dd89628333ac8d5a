/*
 * Models the lifecycle state of a content item, read from JSON by wire name; UNKNOWN has no
 * @SerializedName. Each state maps to a color resource through toColor() and to a localized label
 * through toString(). fromInteger() and fromString() map an ordinal or wire name back to a
 * constant and return null when nothing matches.
 */
package com.nornetia.model;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.google.gson.annotations.SerializedName;

public enum ContentState {
    @SerializedName(value = "finished") FINISHED("finished"),
    @SerializedName(value = "canceled") CANCELED("canceled"),
    @SerializedName(value = "todo") TODO("todo"),
    @SerializedName(value = "in_progress") IN_PROGRESS("in_progress"),
    UNKNOWN(""),
    ;

    private final String mDefaultStringValue;

    ContentState(String defaultStringValue) {
        mDefaultStringValue = defaultStringValue;
    }

    public int getValue() {
        // The value is the ordinal, so FINISHED is 0 and IN_PROGRESS is 3; reordering the
        // constants changes every value.
        return ordinal();
    }

    private String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    public int toColor() {
        switch (this) {
            case CANCELED: {
                return R.color.content_canceled;
            }
            case FINISHED: {
                return R.color.content_finished;
            }
            case IN_PROGRESS: {
                return R.color.content_inprogress;
            }
            case TODO:
            default: {
                return R.color.content_todo;
            }
        }
    }

    @Override
    public String toString() {
        switch (this) {
            case FINISHED: {
                return MyApplication.getInstance().getResources().getString(R.string.content_finished);
            }
            case CANCELED: {
                return MyApplication.getInstance().getResources().getString(R.string.content_canceled);
            }
            case TODO: {
                return MyApplication.getInstance().getResources().getString(R.string.content_todo);
            }
            case IN_PROGRESS: {
                return MyApplication.getInstance().getResources().getString(R.string.content_inprogress);
            }
            // UNKNOWN lands here and shows the error string.
            default: {
                return MyApplication.getInstance().getResources().getString(R.string.error);
            }
        }
    }

    /**
     * @param position the value returned by ordinal()
     * @return the ContentState or {@code null} if not found
     */
    public static ContentState fromInteger(int position) {
        for (ContentState state : ContentState.values()) {
            if (state.ordinal() == position) return state;
        }
        return null;
    }

    /**
     * @param defaultStringValue the string value of the state
     * @return the ContentState or {@code null} if not found
     */
    public static ContentState fromString(String defaultStringValue) {
        // A null argument matches nothing, since equals(null) is false, and so yields null.
        for (ContentState state : ContentState.values()) {
            if (state.getDefaultStringValue().equals(defaultStringValue)) return state;
        }
        return null;
    }
}
