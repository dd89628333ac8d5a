/*
 * Lists the kinds of tags, each with an integer code and a default string that matches its Gson
 * name, and picks the colors a tag is drawn with. The lookups scan values() in declaration order
 * and return null when nothing matches.
 */
package com.nornetia.model.exercise;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.nornetia.R;
import com.google.gson.annotations.SerializedName;

public enum TagType {
    @SerializedName("exercise")
    EXERCISE(0, "exercise"),
    @SerializedName("wod")
    WOD(1, "wod"),
    @SerializedName("muscle")
    MUSCLE(2, "muscle"),
    @SerializedName("equipment")
    EQUIPMENT(3, "equipment"),
    @SerializedName("movement")
    MOVEMENT(4, "movement"),
    @SerializedName("new")
    NEW(5, "new"),
    @SerializedName("secondary")
    SECONDARY(6, "secondary"),
    @SerializedName("primary")
    PRIMARY(7, "primary"),
    /**
     * UNKNOWN has no SerializedName, so Gson uses its constant name; its empty default string
     * makes fromString("") return it.
     */
    UNKNOWN(8, "");

    private final int mValue;
    private final String mDefaultStringValue;

    TagType(int value, String stringValue) {
        this.mValue = value;
        this.mDefaultStringValue = stringValue;
    }

    public int getValue() {
        return mValue;
    }

    private String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    public static TagType fromInteger(int value) {
        for(TagType type : TagType.values()) {
            if(type.getValue() == value) {
                return type;
            }
        }
        return null;
    }

    public static TagType fromString(String source) {
        for(TagType type : TagType.values()) {
            // Exact comparison; null never matches, so fromString(null) returns null.
            if(type.getDefaultStringValue().equals(source)) {
                return type;
            }
        }
        return null;
    }

    /**
     * The color depends only on fromList and the context, so every tag type shares the same two
     * colors; the text color below follows the same rule.
     */
    public int getTagBackgroundColor(boolean fromList, Context context) {
        return ContextCompat.getColor(context, fromList ? R.color.default_background_tag_from_list : R.color.default_background_tag);
    }

    public int getTagTextColor(boolean fromList, Context context) {
            return ContextCompat.getColor(context, fromList ? R.color.default_text_tag_from_list : R.color.default_text_tag);
    }
}
