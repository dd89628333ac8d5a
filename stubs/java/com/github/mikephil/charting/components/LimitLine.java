// Stand-in for MPAndroidChart's LimitLine, written for this project (see charts.LineChart).
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * A line across the chart at one value of an axis (e.g. an average), with a label. Defaults: a
 * 2 dp red line, label at the top right.
 */
public class LimitLine extends ComponentBase {
    public enum LimitLabelPosition {
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM
    }

    private final float mLimit;
    private final String mLabel;
    private int mLineColor = Color.rgb(237, 91, 91);
    private float mLineWidth = 2f;
    private float[] mDashIntervals;
    private LimitLabelPosition mLabelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit) {
        this(limit, "");
    }

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public float getLimit() {
        return mLimit;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public int getLineColor() {
        return mLineColor;
    }

    /** @param width in dp */
    public void setLineWidth(float width) {
        // Kept as given in this stub; MPAndroidChart clamps the width to 0.2 to 12 dp and converts
        // it to pixels.
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    /** Draws the line dashed: lineLength dp of line, spaceLength dp of gap, starting at phase. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashIntervals = new float[]{lineLength, spaceLength, phase};
    }

    public void disableDashedLine() {
        mDashIntervals = null;
    }

    /** {line, space, phase} in dp, or null for a solid line. */
    public float[] getDashIntervals() {
        return mDashIntervals;
    }

    public void setLabelPosition(LimitLabelPosition position) {
        mLabelPosition = position;
    }

    public LimitLabelPosition getLabelPosition() {
        return mLabelPosition;
    }
}
