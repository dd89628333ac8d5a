/*
 * Fixed set of nutrient keys, each paired with the number of decimals used when its value is
 * displayed. getNutrientType maps a BasicNutrient to its constant by comparing keys. format turns
 * a float into text with at most that many decimals, rounded half-up.
 */
package com.nornetia.model.nutrition;

import android.text.TextUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public enum NutrientType {
    // Proximates
    CARB("carb", 2),
    PROT("prot", 2),
    FAT("fat", 2),
    KJ("kj", 0),
    KCAL("kcal", 0),
    TSAT("tsat", 3),
    MUFA("mufa", 3),
    PUFA("pufa", 3),
    CHOL("chol", 0),
    TDF("tdf", 1),
    TSUG("tsug", 2),
    NACL("nacl", 2),
    // Minerals
    NA("na", 0),
    CA("ca", 0),
    FE("fe", 2),
    MG("mg", 0),
    P("p", 0),
    K("k", 0),
    SE("se", 1),
    ZN("zn", 2),
    // Vitamins
    VITA("vita", 0),
    VITB1("vitb1", 3),
    VITB12("vitb12", 2),
    VITB2("vitb2", 3),
    VITB3("vitb3", 3),
    VITB5("vitb5", 3),
    VITB6("vitb6", 3),
    VITB9("vitb9", 0),
    VITC("vitc", 1),
    VITD("vitd", 1),
    VITE("vite", 2);

    /**
     * Key matched against BasicNutrient.key, both here and in Nutrients.getNutrient.
     */
    private final String mKey;
    private final int mNbDecimals;

    NutrientType(String key, int nbDecimals) {
        this.mKey = key;
        this.mNbDecimals = nbDecimals;

    }

    public int getNbDecimals() {
        return mNbDecimals;
    }

    public String getKey() {
        return mKey;
    }


    /**
     * Scans every constant in declaration order and returns the first whose key equals the
     * nutrient's key. It returns null when the key is null, empty or unknown. The nutrient itself
     * must not be null.
     */
    public static NutrientType getNutrientType(BasicNutrient nutrient) {
        if (!TextUtils.isEmpty(nutrient.key)) {
            for (NutrientType nutrientType : NutrientType.values()) {
                if (nutrientType.mKey.equals(nutrient.key)) {
                    return nutrientType;
                }
            }
        }

        return null;
    }

    /**
     * Builds a DecimalFormat pattern from mNbDecimals. FE (2 decimals) gives "#####0.##", so
     * 3.456f prints "3.46" and 3.0f prints "3", because optional '#' digits drop trailing zeros.
     * KCAL (0 decimals) gives "#####0", so 12.5f prints "13". The decimal separator follows the
     * default locale.
     */
    public String format(float value) {
        StringBuilder sb = new StringBuilder();

        sb.append("#####0");

        for (int i = 0; i < mNbDecimals; i++) {
            // The point is added only before the first optional digit, so a zero-decimal pattern
            // never ends with a bare point.
            if (i == 0) {
                sb.append(".");
            }
            sb.append("#");
        }

        DecimalFormat format = new DecimalFormat(sb.toString());
        format.setRoundingMode(RoundingMode.HALF_UP);

        return format.format(value);
    }
}
