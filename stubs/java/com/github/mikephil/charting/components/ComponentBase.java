// Stand-in for MPAndroidChart's ComponentBase, written for this project (see charts.LineChart).
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A part of a chart that can be switched off, with the color and size (sp) of its text. */
public abstract class ComponentBase {
    private boolean mEnabled = true;
    private int mTextColor = Color.DKGRAY;
    private float mTextSize = 10f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    /** @param size in sp */
    public void setTextSize(float size) {
        // Kept as given in this stub; MPAndroidChart clamps the size to 6 to 24 and converts it to
        // pixels.
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }
}
