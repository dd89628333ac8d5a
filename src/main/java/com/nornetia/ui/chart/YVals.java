/*
 * Holds one entry list per series, addressed by the index create returns; indices run from 0 in
 * creation order and restart at 0 after clear.
 */
package com.nornetia.ui.chart;

import java.util.ArrayList;

public abstract class YVals<T> {
    final ArrayList<ArrayList<T>> mValues = new ArrayList<>();

    public int create() {
        mValues.add(new ArrayList<T>());
        return mValues.size() - 1;
    }

    public ArrayList<T> getEntries(int index) {
        return mValues.get(index);
    }

    public void clear() {
        // Inner lists are emptied too, so lists handed out earlier by getEntries also become
        // empty.
        for (ArrayList<T> values : mValues) {
            values.clear();
        }
        mValues.clear();
    }
}
