package com.nornetia.model.user;

import com.google.gson.annotations.SerializedName;

/**
 * Slot of a picture in a gallery set; the value is the slot number the server uses for the
 * picture parts and the deleted images.
 */
public enum GalleryImageTag {
    @SerializedName("front")
    FRONT(1),
    @SerializedName("back")
    BACK(2),
    @SerializedName("side")
    SIDE(3);

    /**
     * Slot numbers start at 1, so they differ from the ordinals. E.g. SIDE is ordinal 2 and value
     * 3.
     */
    private final int mValue;

    GalleryImageTag(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Null for 0 or for any value outside 1 to 3.
     */
    public static GalleryImageTag fromInteger(int value) {
        for (GalleryImageTag tag : GalleryImageTag.values()) {
            if (tag.getValue() == value) return tag;
        }
        return null;
    }
}
