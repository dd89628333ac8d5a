package com.nornetia.ui.widget.wheelindicator;

/**
 * One part of a wheel indicator: its weight among the parts and its colour.
 */
public class WheelIndicatorItem {

    /**
     * Only the ratio between weights counts. After a setter is called, the view must be told
     * through notifyDataSetChanged.
     */
    private float mWeight;
    private int mColor;

    public WheelIndicatorItem(float weight, int color) {
        mWeight = weight;
        mColor = color;
    }

    public float getWeight() {
        return mWeight;
    }

    public void setWeight(float weight) {
        mWeight = weight;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }
}
