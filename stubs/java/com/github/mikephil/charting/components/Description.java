// Stand-in for MPAndroidChart's Description, written for this project (see charts.LineChart).
package com.github.mikephil.charting.components;

/** A text drawn in the bottom right corner of the chart (empty by default). */
public class Description extends ComponentBase {
    /**
     * Empty by default in this stub; MPAndroidChart starts with "Description Label".
     */
    private String mText = "";

    public void setText(String text) {
        mText = text != null ? text : "";
    }

    public String getText() {
        return mText;
    }
}
