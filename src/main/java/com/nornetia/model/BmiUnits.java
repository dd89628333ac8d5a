/*
 * Formats a numeric string to at most one decimal using the default locale. For example, "22.04"
 * gives "22". Null or empty input gives an empty string.
 */
package com.nornetia.model;

import android.text.TextUtils;

import com.nornetia.util.HelpUtils;

import java.text.DecimalFormat;

public class BmiUnits {

    private static final String BMI_PATTERN = "###0.#";

    public static String toString(final String bmi, final boolean useUnit) {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(bmi)) {
            final DecimalFormat cf = new DecimalFormat(BMI_PATTERN);
            sb.append(cf.format(HelpUtils.toFloat(bmi)));
        }

        return sb.toString();
    }
}
