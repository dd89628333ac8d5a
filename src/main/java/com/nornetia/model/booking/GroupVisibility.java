/*
 * Public or private visibility for a group, with localized labels read through the application
 * instance, plus helpers that list labels and ordinals in the same order.
 */
package com.nornetia.model.booking;

import com.nornetia.MyApplication;
import com.nornetia.R;

import java.util.ArrayList;

public enum GroupVisibility {
    PUBLIC,
    PRIVATE;

    @Override
    public String toString() {
        switch (this) {
            case PRIVATE:
                return MyApplication.getInstance().getString(R.string.booking_private);
            case PUBLIC:
                return MyApplication.getInstance().getString(R.string.booking_public);
        }

        // Reached only if a constant lacks a case; both current constants return earlier.
        return MyApplication.getInstance().getString(R.string.error);
    }

    public static GroupVisibility fromBoolean(boolean isPrivate) {
        // true maps to PRIVATE, and false maps to PUBLIC.
        return isPrivate ? PRIVATE : PUBLIC;
    }

    public static ArrayList<String> toStringArray() {
        ArrayList<String> arrayList = new ArrayList<>();

        for (GroupVisibility privacy : GroupVisibility.values()) {
            arrayList.add(privacy.toString());
        }

        return arrayList;
    }

    /**
     * Index i of this list and of toStringArray describe the same constant: index 0 is PUBLIC with
     * 0, and index 1 is PRIVATE with 1.
     */
    public static ArrayList<Integer> getValues() {
        ArrayList<Integer> arrayList = new ArrayList<>();

        for (GroupVisibility privacy : GroupVisibility.values()) {
            arrayList.add(privacy.ordinal());
        }

        return arrayList;
    }
}
