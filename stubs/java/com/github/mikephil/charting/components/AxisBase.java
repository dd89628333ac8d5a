// Stand-in for MPAndroidChart's AxisBase, written for this project (see charts.LineChart).
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis of a chart: its labels (how many, at what step, formatted how), its grid lines and
 * axis line, an optional fixed range, and its limit lines.
 */
public abstract class AxisBase extends ComponentBase {
    private ValueFormatter mValueFormatter;
    private boolean mDrawLabels = true;
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private int mGridColor = Color.LTGRAY;
    private int mAxisLineColor = Color.GRAY;
    private int mLabelCount = 6;
    private float mGranularity = 0f;
    private Float mAxisMinimum;
    private Float mAxisMaximum;
    private final List<LimitLine> mLimitLines = new ArrayList<>();

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** The axis's formatter, or null for the chart's default. */
    public ValueFormatter getValueFormatter() {
        // Returns null until a formatter is set in this stub, unlike MPAndroidChart, which makes
        // and returns a default axis formatter.
        return mValueFormatter;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    /** Most labels shown along the axis (2 to 25). */
    public void setLabelCount(int count) {
        mLabelCount = Math.max(2, Math.min(25, count));
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    /** Smallest step between two labels, e.g. 1 for whole values only; 0 for none. */
    public void setGranularity(float granularity) {
        mGranularity = Math.max(0f, granularity);
    }

    public float getGranularity() {
        return mGranularity;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public void resetAxisMinimum() {
        mAxisMinimum = null;
    }

    public void resetAxisMaximum() {
        mAxisMaximum = null;
    }

    /** The fixed minimum, or null when the data decide. */
    public Float getAxisMinimum() {
        return mAxisMinimum;
    }

    /** The fixed maximum, or null when the data decide. */
    public Float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void addLimitLine(LimitLine limitLine) {
        mLimitLines.add(limitLine);
    }

    public void removeLimitLine(LimitLine limitLine) {
        mLimitLines.remove(limitLine);
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }
}
