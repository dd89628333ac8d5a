/*
 * Formats a numeric string as a percentage with at most one decimal, using the default locale. For
 * example, "23.46" gives "23.5", or "23.5 %" with the unit. Null or empty input gives an empty
 * string.
 */
package com.nornetia.model;

import android.text.TextUtils;

import com.nornetia.util.HelpUtils;

import java.text.DecimalFormat;

public class BfpUnits {

    public static final String BFP_PATTERN = "##0.#";

    public static String getUnit() {
        return "%";
    }

    public static String toString(final String bfp, final boolean useUnit) {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(bfp)) {
            final DecimalFormat cf = new DecimalFormat(BFP_PATTERN);
            sb.append(cf.format(HelpUtils.toFloat(bfp)));

            if (useUnit) {
                sb.append(" " + getUnit());
            }
        }

        return sb.toString();
    }
}
