// Stand-in for MPAndroidChart's YAxis, written for this project (see charts.LineChart).
package com.github.mikephil.charting.components;

/** A vertical axis, on the left or the right side of the chart. */
public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT,
        RIGHT
    }

    private final AxisDependency mDependency;

    public YAxis(AxisDependency dependency) {
        mDependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return mDependency;
    }
}
