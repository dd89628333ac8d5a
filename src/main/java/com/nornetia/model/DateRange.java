/*
 * Each constant maps in toString() to a fixed lowercase key that does not depend on locale. For
 * WEEK, MONTH and YEAR the key is more than the lowercased name: WEEK gives "this_week", while
 * TODAY gives "today".
 */
package com.nornetia.model;

/**
 * Date ranges; toString() gives their string keys.
 */
public enum DateRange {
    TODAY,
    WEEK,
    MONTH,
    YEAR,
    ALL;

    @Override
    public String toString() {
        switch (this) {
            case TODAY: {
                return "today";
            }
            case WEEK: {
                return "this_week";
            }
            case MONTH: {
                return "this_month";
            }
            case YEAR: {
                return "this_year";
            }
            case ALL: {
                return "all";
            }
            default: {
                return "";
            }
        }
    }
}
