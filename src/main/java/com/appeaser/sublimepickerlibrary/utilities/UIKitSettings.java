/*
 * Stores a background color, a replacement contrast color and a minimum contrast ratio, and uses
 * them to pick a foreground color that stays readable against a given background.
 */
package com.appeaser.sublimepickerlibrary.utilities;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

public class UIKitSettings {
    private double contrastRatio;
    private int contrastColor;

    private int backgroundColor;

    public int backgroundColor() {
        return backgroundColor;
    }

    public void backgroundColor(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int contrastColor() {
        return contrastColor;
    }

    public void contrastColor(@ColorInt int contrastColor) {
        this.contrastColor = contrastColor;
    }

    public double contrastRatio() {
        return contrastRatio;
    }

    public void contrastRatio(double contrastRatio) {
        this.contrastRatio = contrastRatio;
    }

    /**
     * True when the pair's contrast from ColorUtils.calculateContrast is below contrastRatio; the
     * context is not used, and with the default ratio of 0 this is never true, since that contrast
     * is at least 1.
     */
    public boolean isContrastActivated(int backgroundColor, int foregroundColor, Context context) {
        return ColorUtils.calculateContrast(foregroundColor, backgroundColor) < contrastRatio();
    }

    /**
     * For example, with contrastRatio 4.5, white on pale yellow falls short of the ratio, so
     * contrastColor is returned instead of defaultColor.
     */
    public int getForegroundColor(int primaryColor, int defaultColor, Context context) {
        return isContrastActivated(primaryColor, defaultColor, context)
                ? contrastColor() : defaultColor;
    }
}
