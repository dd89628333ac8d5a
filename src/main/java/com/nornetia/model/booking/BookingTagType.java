/*
 * Tag categories, each carrying an integer value equal to its ordinal and a default string. These
 * are used to resolve tag colors and to map parcel integers or strings back to a constant. With
 * only DEFAULT declared, every color call uses the same resources, and every lookup returns
 * DEFAULT or null.
 */
package com.nornetia.model.booking;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.nornetia.R;

public enum BookingTagType {

    DEFAULT("");

    // *********************************************************************************************
    //
    // ******************************************** VARS *****************************************
    //
    // *********************************************************************************************

    private final int mValue;

    private final String mDefaultStringValue;

    // *********************************************************************************************
    //
    // **************************************** CONSTRUCTOR **************************************
    //
    // *********************************************************************************************

    BookingTagType(String defaultStringValue) {
        // ordinal() is already set when the constructor body runs, so mValue equals the
        // declaration position; DEFAULT gets 0.
        mValue = ordinal();
        mDefaultStringValue = defaultStringValue;
    }

    // *********************************************************************************************
    //
    // ****************************************** METHODS ****************************************
    //
    // *********************************************************************************************

    public int getTagBackgroundColor(boolean isFromList, Context context) {
        // The switch has only a default branch, so every constant uses the same pair of color
        // resources; isFromList picks between the list and non-list resource.
        switch (this) {
            default:
                return ContextCompat.getColor(context, isFromList ? R.color.default_background_tag_from_list: R.color.default_background_tag);
        }
    }

    public int getTagTextColor(boolean isFromList, Context context) {
        switch (this) {
            default:
                return ContextCompat.getColor(context, isFromList ? R.color.default_text_tag_from_list: R.color.default_text_tag);
        }
    }

    // *********************************************************************************************
    //
    // ************************************** AUTO METHODS ***************************************
    //
    // *********************************************************************************************

    public int getValue() { return mValue; }

    private String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    /**
     * Linear search over getValue; with DEFAULT alone, 0 returns DEFAULT and any other number
     * returns null.
     */
    public static BookingTagType fromInteger(int value) {
        for (BookingTagType bookingTagType : BookingTagType.values()) {
            if (bookingTagType.getValue() == value) {
                return bookingTagType;
            }
        }

        return null;
    }

    public static BookingTagType fromString(String value) {
        for (BookingTagType bookingTagType : BookingTagType.values()) {
            // equals is called on the stored string, so a null argument matches nothing and the
            // method returns null.
            if (bookingTagType.getDefaultStringValue().equals(value)) {
                return bookingTagType;
            }
        }

        return null;
    }
}
