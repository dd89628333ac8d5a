/*
 * Enumerates image size labels, each pairing a numeric code and a JSON tag name with a target
 * width and height in pixels. Gson maps the tags through @SerializedName, and two linear lookups
 * turn a code or a tag back into a label.
 */
package com.nornetia.model;

import com.google.gson.annotations.SerializedName;

/**
 * List of constants for label tags on images
 */
public enum ImageLabel {

    @SerializedName("thumbnail")     THUMBNAIL(0, "thumbnail", 120, 120),
    @SerializedName("small")         SMALL(1, "small", 320, 320),
    @SerializedName("small-wide")    SMALL_WIDE(2, "small-wide", 320, 240),
    @SerializedName("medium")        MEDIUM(3, "medium", 640, 640),
    @SerializedName("medium-wide")   MEDIUM_WIDE(4, "medium-wide", 640, 360),
    @SerializedName("large")         LARGE(5, "large", 1024, 1024),
    @SerializedName("large-wide")    LARGE_WIDE(6, "large-wide", 1024, 576),

    UNKNOWN(Integer.MAX_VALUE, "", 0, 0);

    private final int mValue;
    private final String mDefaultStringValue;
    private final int mHeight;
    private final int mWidth;

    /**
     * Arguments come width first, then height, so SMALL_WIDE(2, "small-wide", 320, 240) is 320
     * pixels wide by 240 tall.
     */
    private ImageLabel(int value, String stringValue, int width, int height) {
        this.mValue = value;
        this.mHeight = height;
        this.mWidth = width;
        this.mDefaultStringValue = stringValue;
    }

    public int getValue() {
        return mValue;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    private String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    /**
     * Scans every constant in declaration order and returns the first whose code equals value, or
     * null when none does; a miss gives null, not UNKNOWN, so callers must handle null.
     */
    public static ImageLabel fromInteger(int value) {
        ImageLabel[] list = ImageLabel.values();
        for (ImageLabel current : list) {
            if (current.getValue() == value)
                return current;
        }
        return null;
    }

    public static ImageLabel fromString(String value) {
        ImageLabel[] list = ImageLabel.values();
        for (ImageLabel current : list) {
            if (current.getDefaultStringValue().equals(value))
                return current;
        }
        return null;
    }

}
