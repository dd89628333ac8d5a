/*
 * Enumerates the body areas that can be marked as painful. Each has an int value, a string key and
 * a localized label from toString. fromInteger maps a stored value back to its constant, and
 * getList returns the five areas in a fixed order.
 */
package com.nornetia.model.body;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.user.Gender;

import java.util.ArrayList;
import java.util.List;

public enum PainBodyPart {

    NECK(0, "neck") {
        @Override
        public String toString() {
            return MyApplication.getInstance().getResources().getString(R.string.pain_body_part_neck);
        }
    },
    SHOULDERS(1, "shoulders") {
        @Override
        public String toString() {
            return MyApplication.getInstance().getResources().getString(R.string.pain_body_part_shoulders);
        }
    },
    TOP_BACK(2, "top_back") {
        @Override
        public String toString() {
            return MyApplication.getInstance().getResources().getString(R.string.pain_body_part_top_back);
        }
    },

    BOTTOM_BACK(3, "bottom_back") {
        @Override
        public String toString() {
            return MyApplication.getInstance().getResources().getString(R.string.pain_body_part_bottom_back);
        }
    },
    KNEES(4, "knees") {
        @Override
        public String toString() {
            return MyApplication.getInstance().getResources().getString(R.string.pain_body_part_knees);
        }
    };

    private final int mValue;
    private final String mDefaultStringValue;

    PainBodyPart(int value, String defaultStringValue) {
        this.mValue = value;
        this.mDefaultStringValue = defaultStringValue;
    }

    /**
     * Private, so mValue is only reachable through fromInteger.
     */
    private int getValue() {
        return mValue;
    }

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    /**
     * Matches on mValue, from 0 to 4 here; an unknown value gives null.
     */
    public static PainBodyPart fromInteger(int x) {
        for (PainBodyPart e : values()) {
            if (e.getValue() == x)
                return e;
        }

        return null;
    }

    /**
     * The gender is ignored: every call returns a new list of the same five areas in declaration
     * order.
     */
    public static List<PainBodyPart> getList(Gender g) {
        List<PainBodyPart> l = new ArrayList<>();

        l.add(NECK);
        l.add(SHOULDERS);
        l.add(TOP_BACK);
        l.add(BOTTOM_BACK);
        l.add(KNEES);

        return l;
    }
}
