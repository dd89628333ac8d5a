/*
 * Appends a plain Entry with x = count, y = value and the data payload to the series at an index
 * returned by create.
 */
package com.nornetia.ui.chart;

import com.github.mikephil.charting.data.Entry;

public class YEntriesVals extends YVals<Entry> {
    public void addEntry(int index, float value, int count, Object data) {
        mValues.get(index).add(new Entry(count, value, data));
    }
}
