/*
 * Lists the kinds of form step with the JSON names Gson uses, and converts each to and from its
 * ordinal for parcelling.
 */
package com.nornetia.model.form;

import com.google.gson.annotations.SerializedName;

public enum FormStepType {

    @SerializedName("multi")
    MULTI,

    @SerializedName("single")
    SINGLE,

    @SerializedName("short_text")
    SHORT_TEXT,

    @SerializedName("long_text")
    LONG_TEXT,

    @SerializedName("seek")
    SEEK,

    @SerializedName("float")
    FLOAT,

    @SerializedName("integer")
    INTEGER,

    @SerializedName("date")
    DATE,

    @SerializedName("statement")
    STATEMENT,

    @SerializedName("welcome")
    WELCOME,

    @SerializedName("ending")
    ENDING,

    /**
     * UNKNOWN has no SerializedName; Form.getStepType returns it for positions past the end.
     */
    UNKNOWN;

    public int getValue() {
        return this.ordinal();
    }

    /**
     * Reverses getValue by ordinal, so MULTI is 0 and UNKNOWN is 11, and any other number gives
     * null. Reordering the constants changes these numbers.
     */
    public static FormStepType fromInteger(int n) {
        for (FormStepType typ : FormStepType.values()) {
            if (typ.ordinal() == n) {
                return typ;
            }
        }
        return null;
    }
}
