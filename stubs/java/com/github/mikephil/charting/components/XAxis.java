// Stand-in for MPAndroidChart's XAxis, written for this project (see charts.LineChart).
package com.github.mikephil.charting.components;

/** The horizontal axis; its labels go below (default) or above the chart. */
public class XAxis extends AxisBase {
    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    /**
     * Bottom by default in this stub; MPAndroidChart's XAxis starts at TOP.
     */
    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}
