// Stand-in for MPAndroidChart's MPPointF, written for this project (see charts.LineChart).
package com.github.mikephil.charting.utils;

/** A point, or an offset, in pixels. */
public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
