// Stand-in for MPAndroidChart's BarEntry, written for this project (see charts.LineChart).
package com.github.mikephil.charting.data;

import android.os.Parcel;

/** One bar of a bar series: its x position, its height (y) and an optional carried object. */
public class BarEntry extends Entry {
    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }

    protected BarEntry(Parcel in) {
        super(in);
    }

    public static final Creator<BarEntry> CREATOR = new Creator<BarEntry>() {
        @Override
        public BarEntry createFromParcel(Parcel in) {
            return new BarEntry(in);
        }

        @Override
        public BarEntry[] newArray(int size) {
            return new BarEntry[size];
        }
    };
}
