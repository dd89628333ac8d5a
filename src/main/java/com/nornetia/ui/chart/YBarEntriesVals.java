/*
 * Appends a BarEntry with x = count, y = value and the data payload to the series at index, which
 * create must have made first.
 */
package com.nornetia.ui.chart;

import com.github.mikephil.charting.data.BarEntry;

class YBarEntriesVals extends YVals<BarEntry> {
    public void addEntry(int index, float value, int count, Object data) {
        mValues.get(index).add(new BarEntry(count, value, data));
    }
}
